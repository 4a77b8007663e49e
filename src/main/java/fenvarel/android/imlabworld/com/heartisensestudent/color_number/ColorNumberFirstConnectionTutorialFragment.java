/*
 * Shows the first-connection tutorial and reports the user's choice to its listener as a
 * SYSTEM_ENUMS value. newInstance stores the listener and device model. onCreateView fills the
 * layout, switches the texts and image to the cube versions for a Cube manikin, and wires the
 * close, next and skip controls. Close and a forwarded back press both send COLOR_ID_CANCEL, next
 * sends COLOR_ID_SELECTING_FRAGMENT, and skip sends COLOR_ID_SKIP. With a null listener, none of
 * the controls do anything.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.color_number;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

public class ColorNumberFirstConnectionTutorialFragment extends Fragment {

    /**
     * ColorNumberControlFragment implements this. Cancel and skip end its flow, while
     * COLOR_ID_SELECTING_FRAGMENT opens its choose screen.
     */
    public interface IColorNumberFirstConnectionTutorialFragment {
        void iColorNumberFirstConnectionTutorialFragment(SYSTEM_ENUMS system_enums);
    }

    public BleDeviceInfoModel bleDeviceInfoModel;

    public ColorNumberFirstConnectionTutorialFragment.IColorNumberFirstConnectionTutorialFragment iColorNumberFirstConnectionTutorialFragment;

    /**
     * Fields are set directly, so an instance the system recreates has a null listener and model
     * and shows the layout's default texts.
     */
    public static ColorNumberFirstConnectionTutorialFragment newInstance(ColorNumberFirstConnectionTutorialFragment.IColorNumberFirstConnectionTutorialFragment iColorNumberFirstConnectionTutorialFragment, BleDeviceInfoModel bleDeviceInfoModel) {
        ColorNumberFirstConnectionTutorialFragment colorNumberFirstConnectionTutorialFragment = new ColorNumberFirstConnectionTutorialFragment();
        colorNumberFirstConnectionTutorialFragment.iColorNumberFirstConnectionTutorialFragment = iColorNumberFirstConnectionTutorialFragment;
        colorNumberFirstConnectionTutorialFragment.bleDeviceInfoModel = bleDeviceInfoModel;
        return colorNumberFirstConnectionTutorialFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_number_first_connection_tutorial, container, false);
        TextView skipTextView = (TextView)view.findViewById(R.id.fragment_color_number_first_connection_tutorial_skip_textview);
        // Adds the underline flag while keeping the view's existing paint flags.
        skipTextView.setPaintFlags(skipTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (bleDeviceInfoModel != null) {
            // Only the Cube manikin swaps the content. Any other manikin, or a null model, keeps
            // the texts and image from the layout.
            if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube)) {
                ((TextView)view.findViewById(R.id.fragment_color_number_first_connection_tutorial_title_textview)).setText(R.string.ColorID_assign_title_cube);
                ((TextView)view.findViewById(R.id.fragment_color_number_first_connection_tutorial_content_textview)).setText(R.string.ColorID_needed_cube);
                ((TextView)view.findViewById(R.id.fragment_color_number_first_connection_tutorial_buzzer_sound_content_textview)).setText(R.string.ColorID_beep_cube);
                ((ImageView)view.findViewById(R.id.fragment_color_number_first_connection_tutorial_main_imageview)).setImageResource(R.drawable.hello_color_id_cube);
            }
        }
        // The listeners are fields created when the fragment is constructed, so they already exist
        // when the views are wired here.
        view.findViewById(R.id.fragment_color_number_first_connection_tutorial_close_imagebutton).setOnClickListener(backButtonOnClickListener);
        view.findViewById(R.id.fragment_color_number_first_connection_tutorial_next_button).setOnClickListener(nextButtonOnClickListener);
        view.findViewById(R.id.fragment_color_number_first_connection_tutorial_skip_textview).setOnClickListener(skipOnClickListener);
        return view;
    }

    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iColorNumberFirstConnectionTutorialFragment != null) {
                iColorNumberFirstConnectionTutorialFragment.iColorNumberFirstConnectionTutorialFragment(SYSTEM_ENUMS.COLOR_ID_CANCEL);
            }
        }
    };

    private View.OnClickListener nextButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iColorNumberFirstConnectionTutorialFragment != null) {
                // Asks the host to replace this tutorial with the choose screen.
                iColorNumberFirstConnectionTutorialFragment.iColorNumberFirstConnectionTutorialFragment(SYSTEM_ENUMS.COLOR_ID_SELECTING_FRAGMENT);
            }
        }
    };

    private View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (iColorNumberFirstConnectionTutorialFragment != null) {
                iColorNumberFirstConnectionTutorialFragment.iColorNumberFirstConnectionTutorialFragment(SYSTEM_ENUMS.COLOR_ID_SKIP);
            }
        }
    };

    /**
     * Called from the host's backPressEvent; it does the same as the close button and sends
     * COLOR_ID_CANCEL.
     */
    public void bacPressEvent() {
        if (iColorNumberFirstConnectionTutorialFragment != null) {
            iColorNumberFirstConnectionTutorialFragment.iColorNumberFirstConnectionTutorialFragment(SYSTEM_ENUMS.COLOR_ID_CANCEL);
        }
    }
}
