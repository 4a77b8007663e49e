/*
 * Shows a screen asking the user to put a colored sticker on the device, built from the color,
 * number and manikin type of a connected device. A host creates it with newInstance, which stores
 * a callback, a device model and a first-connection flag in plain fields. onCreateView reads those
 * fields once to pick the title, the badge background, the sticker image and the number text. The
 * done button, the close button and backPressEvent report the user's choice to the host through
 * the callback as a SYSTEM_ENUMS value.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.color_number;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

// Manikin.  아이디를 붙이라는 fragment입니다
public class ColorNumberAttachFragment extends Fragment {

    /**
     * Receives COLOR_ID_CHANGE_DONE or COLOR_ID_CANCEL; while it is null, clicks and back presses
     * do nothing.
     */
    public IColorNumberAttachFragment iColorNumberAttachFragment;
    public BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Only changes the title string; the badge and image logic is the same either way.
     */
    public boolean firstConnection;

    /**
     * Single-method callback, so the host tells outcomes apart by the mode argument alone.
     */
    public interface IColorNumberAttachFragment {
        void iColorNumberAttachFragment(SYSTEM_ENUMS mode);
    }

    /**
     * Sets the fields directly on the new instance, so they must be in place before the fragment's
     * view is created, because onCreateView reads them at that point.
     */
    public static ColorNumberAttachFragment newInstance(IColorNumberAttachFragment iColorNumberAttachFragment, BleDeviceInfoModel bleDeviceInfoModel, boolean firstConnection) {
        ColorNumberAttachFragment fragment = new ColorNumberAttachFragment();
        fragment.iColorNumberAttachFragment = iColorNumberAttachFragment;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        fragment.firstConnection = firstConnection;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The badge text, badge layout and main image looked up here are changed below only when a
        // device model is present.
        View view = inflater.inflate(R.layout.fragment_color_number_attach, container, false);
        TextView colorTextView = view.findViewById(R.id.fragment_color_number_attach_color_number_textview);
        RelativeLayout colorRelativeLayout = view.findViewById(R.id.fragment_color_number_attach_color_number_layout);

        ImageView mainImageView = view.findViewById(R.id.fragment_color_number_attach_main_imageview);
        TextView titleTextView = view.findViewById(R.id.fragment_color_number_attach_title_textview);
        // The title is set before the null check, so even a view built without a device model gets
        // a title.
        if(firstConnection) {
            titleTextView.setText(R.string.Onboard_firstconnect);
        }
        else {
            titleTextView.setText(R.string.ColorID);

        }
        // color 
        if (bleDeviceInfoModel == null) {
            // With no device model, the view comes back with only its title set: no badge colors,
            // no number and no button listeners.
            return view;
        }
        // Color codes 1 to 6 map in order to badge backgrounds round_color_id_0 to
        // round_color_id_5 and to a stick sticker image; for example color 3 gives
        // round_color_id_2 and sticksticker_yellow.
        switch (bleDeviceInfoModel.color) {
            case 1 :
                colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_0);
                mainImageView.setImageResource(R.drawable.sticksticker_red);
                break;
            case 2 :
                colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_1);
                mainImageView.setImageResource(R.drawable.sticksticker_green);
                break;
            case 3 :
                colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_2);
                mainImageView.setImageResource(R.drawable.sticksticker_yellow);
                break;
            case 4 :
                colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_3);
                mainImageView.setImageResource(R.drawable.sticksticker_blue);
                break;
            case 5 :
                colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_4);
                mainImageView.setImageResource(R.drawable.sticksticker_pink);
                break;
            case 6 :
                colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_5);
                mainImageView.setImageResource(R.drawable.sticksticker_purple);
                break;
            // A code outside 1 to 6 leaves the badge and image as the layout defines them.
            default:
                break;
        }

        // modelIdentifier = cube 
        if(bleDeviceInfoModel !=null && bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube))
        {
            // For a Cube manikin the instruction text is swapped for the cube version.
            TextView changeInfoText= view.findViewById(R.id.fragment_color_number_attach_content_title_textview);
            changeInfoText.setText(R.string.ColorID_attach_cube);
            // Runs after the first switch and overwrites its result: the same badge backgrounds
            // are set again, but the image becomes the cube sticker, so color 3 ends as
            // round_color_id_2 with cubesticker_yellow.
            switch (bleDeviceInfoModel.color) {
                case 1 :
                    colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    mainImageView.setImageResource(R.drawable.cubesticker_red);
                    break;
                case 2 :
                    colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    mainImageView.setImageResource(R.drawable.cubesticker_green);
                    break;
                case 3 :
                    colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    mainImageView.setImageResource(R.drawable.cubesticker_yellow);
                    break;
                case 4 :
                    colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    mainImageView.setImageResource(R.drawable.cubesticker_blue);
                    break;
                case 5 :
                    colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    mainImageView.setImageResource(R.drawable.cubesticker_pink);
                    break;
                case 6 :
                    colorRelativeLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    mainImageView.setImageResource(R.drawable.cubesticker_purple);
                    break;
                default:
                    break;
            }
        }

        // A number of 0 hides the badge text but still reserves its space; any other value is
        // shown as decimal text, so 7 shows as "7".
        if(bleDeviceInfoModel.number == 0)
            colorTextView.setVisibility(View.INVISIBLE);
        else {
            // White text is set explicitly so the number stays readable on the colored badge.
            colorTextView.setTextColor(Color.parseColor("#FFFFFF"));
            colorTextView.setText(String.valueOf(bleDeviceInfoModel.number));

        }
        // Close and done go to different listeners: close cancels, done confirms the change.
        view.findViewById(R.id.fragment_color_number_attach_close_imagebutton).setOnClickListener(backOnClickListener);
        view.findViewById(R.id.fragment_color_number_attach_done_button).setOnClickListener(doneOnClickListener);

        return view;
    }

    private View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // Confirming sends COLOR_ID_CHANGE_DONE; the fragment itself keeps no record of the
           // result.
           if(iColorNumberAttachFragment != null)
               iColorNumberAttachFragment.iColorNumberAttachFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE);
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(iColorNumberAttachFragment != null)
                iColorNumberAttachFragment.iColorNumberAttachFragment(SYSTEM_ENUMS.COLOR_ID_CANCEL);
        }
    };

    /**
     * Sends the same COLOR_ID_CANCEL as the close button, so a back press and the close button
     * lead to the same result for the host.
     */
    public void backPressEvent()
    {
        if(iColorNumberAttachFragment != null)
            iColorNumberAttachFragment.iColorNumberAttachFragment(SYSTEM_ENUMS.COLOR_ID_CANCEL);
    }
}
