/*
 * Lets the user pick one of six color slots and a number from none to 9 for a BLE device model,
 * then reports the choice to a host callback. newInstance stores the callback, the shared
 * BleDeviceInfoModel and a first-connection flag in public fields, and onCreateView reads all
 * three to build the screen and restore the stored color. Taps on the color images write 1 to 6,
 * or 0 on a repeat tap, into the model's color field and lock or unlock the number picker. The
 * horizontal picker writes 0 to 9 into the number field when scrolling stops. The close, assign
 * and skip controls and backPressEvent forward an action ID to the callback, and only assign
 * passes the edited model.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.color_number;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

import java.util.ArrayList;
import java.util.List;

import travel.ithaka.android.horizontalpickerlib.PickerLayoutManager;

/**
 * Edits the passed model in place, so the object given to newInstance carries the chosen values
 * even when cancel or skip later report a null model.
 */
public class ColorNumberChooseFragment extends Fragment {

    /**
     * Image k stands for model color value k+1, and color 0 means no slot is chosen, so at most
     * one image shows the selected_color overlay at a time.
     */
    private ImageView color0ImageView, color1ImageView, color2ImageView, color3ImageView, color4ImageView, color5ImageView;
    private TextView numberChooseTitleTextView;
    private RecyclerView numberPickerRecycleView;

    /**
     * True while no color is chosen. It starts true, so the picker stays locked until onCreateView
     * or a color tap finds a non-zero color. Only numberOnClickBlockListener reads it.
     */
    private boolean recycleViewBlockState = true;

    public BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * When true, the onboarding title and a visible skip link are shown. It is passed back
     * unchanged in every callback.
     */
    public boolean firstConnection;
    public IColorNumberChooseFragment iColorNumberChooseFragment;

    /**
     * Returning true consumes the touches that reach this listener, so while blocked the
     * RecyclerView does not get the drag and cannot be scrolled. Returning false lets it handle
     * them normally.
     */
    private View.OnTouchListener numberOnClickBlockListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return recycleViewBlockState;
        }
    };

    /**
     * Each case is a toggle. Tapping the slot whose value is already stored clears all six images
     * and sets color to 0. Tapping any other slot shows the overlay on that slot only and stores
     * its value. Example: with color 3, tapping image 2 sets color to 0, while tapping image 4
     * moves the overlay from image 2 to image 4 and sets color to 5.
     */
    private View.OnClickListener colorImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fragment_color_number_choose_0_imageview:
                    // Value 1 belongs to image 0. setImageResource(0) removes the overlay, so
                    // every image is cleared, not only the one that was lit.
                    if(bleDeviceInfoModel.color == 1){
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 0;
                    }else{
                        color0ImageView.setImageResource(R.drawable.selected_color);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 1;
                    }
                    break;

                case R.id.fragment_color_number_choose_1_imageview:
                    if(bleDeviceInfoModel.color == 2){
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 0;
                    }else{
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(R.drawable.selected_color);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 2;
                    }
                    break;

                case R.id.fragment_color_number_choose_2_imageview:
                    if(bleDeviceInfoModel.color == 3){
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 0;
                    }else{
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(R.drawable.selected_color);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 3;
                    }
                    break;

                case R.id.fragment_color_number_choose_3_imageview:
                    if(bleDeviceInfoModel.color == 4){
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 0;
                    }else{
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(R.drawable.selected_color);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 4;
                    }
                    break;

                case R.id.fragment_color_number_choose_4_imageview:
                    if(bleDeviceInfoModel.color == 5){
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 0;
                    }else{
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(R.drawable.selected_color);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 5;
                    }
                    break;

                case R.id.fragment_color_number_choose_5_imageview:
                    if(bleDeviceInfoModel.color == 6){
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(0);
                        bleDeviceInfoModel.color = 0;
                    }else{
                        color0ImageView.setImageResource(0);
                        color1ImageView.setImageResource(0);
                        color2ImageView.setImageResource(0);
                        color3ImageView.setImageResource(0);
                        color4ImageView.setImageResource(0);
                        color5ImageView.setImageResource(R.drawable.selected_color);
                        bleDeviceInfoModel.color = 6;
                    }
                    break;
            }

            // After any tap, the picker's look and lock follow the new color. Color 0 dims the
            // title and picker to 30 percent and locks scrolling. Any other value restores full
            // opacity and unlocks it.
            if(bleDeviceInfoModel.color == 0){
                numberChooseTitleTextView.setAlpha(0.3f);
                numberPickerRecycleView.setAlpha(0.3f);
                recycleViewBlockState = true;
            }else{
                numberChooseTitleTextView.setAlpha(1.0f);
                numberPickerRecycleView.setAlpha(1.0f);
                recycleViewBlockState = false;
            }
        }
    };

    /**
     * PickerLayoutManager calls this with the item view selected when scrolling stops. Its text is
     * matched back to the labels built in onCreateView.
     */
    private PickerLayoutManager.onScrollStopListener scrollStopListener = new PickerLayoutManager.onScrollStopListener() {
        @Override
        public void selectedView(View view) {
            String number = ((TextView)view).getText().toString();
            // The localized none label maps to 0 and the digits 1 to 9 map to their own value.
            // Text that matches none of these leaves number as it was.
            if(number.compareTo(getString(R.string.none)) == 0){
                bleDeviceInfoModel.number = 0;
            }else if(number.compareTo("1") == 0){
                bleDeviceInfoModel.number = 1;
            }else if(number.compareTo("2") == 0){
                bleDeviceInfoModel.number = 2;
            }else if(number.compareTo("3") == 0){
                bleDeviceInfoModel.number = 3;
            }else if(number.compareTo("4") == 0){
                bleDeviceInfoModel.number = 4;
            }else if(number.compareTo("5") == 0){
                bleDeviceInfoModel.number = 5;
            }else if(number.compareTo("6") == 0){
                bleDeviceInfoModel.number = 6;
            }else if(number.compareTo("7") == 0){
                bleDeviceInfoModel.number = 7;
            }else if(number.compareTo("8") == 0){
                bleDeviceInfoModel.number = 8;
            }else if(number.compareTo("9") == 0){
                bleDeviceInfoModel.number = 9;
            }
        }
    };

    /**
     * The close button reports cancel with a null model, so the host gets no values in the
     * callback even though the model may already have been edited.
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(iColorNumberChooseFragment != null) {
                iColorNumberChooseFragment.iColorNumberChooseFragment(SYSTEM_ENUMS.COLOR_ID_CANCEL, null , firstConnection);
            }
        }
    };

    /**
     * A number is never sent without a color. With color 0 the number is forced to 0 before the
     * model goes to the callback. Example: color 0 and number 7 are sent as color 0 and number 0.
     * Nothing is sent when no callback is set.
     */
    private View.OnClickListener assignOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(iColorNumberChooseFragment != null) {
                if(bleDeviceInfoModel.color == 0){
                    bleDeviceInfoModel.number = 0;
                }
                iColorNumberChooseFragment.iColorNumberChooseFragment(SYSTEM_ENUMS.COLOR_ID_ASSIGNED_FRAGMENT, bleDeviceInfoModel, firstConnection);
            }
        }
    };

    /**
     * Skip exists only in the first-connection layout and, like cancel, reports a null model.
     */
    private View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(iColorNumberChooseFragment != null) {
                iColorNumberChooseFragment.iColorNumberChooseFragment(SYSTEM_ENUMS.COLOR_ID_SKIP, null, firstConnection);
            }
        }
    };

    /**
     * The host receives the action ID, the model (null for cancel and skip) and the
     * first-connection flag through this one method.
     */
    public interface IColorNumberChooseFragment {
        void iColorNumberChooseFragment(SYSTEM_ENUMS actionID, BleDeviceInfoModel bleDeviceInfoModel, boolean firstConnection);
    }

    /**
     * The three arguments go straight into the public fields that onCreateView and the listeners
     * read. They must be in place before the view is created.
     */
    public static ColorNumberChooseFragment newInstance(IColorNumberChooseFragment iColorNumberChooseFragment, BleDeviceInfoModel bleDeviceInfoModel, boolean firstConnection) {
        ColorNumberChooseFragment fragment = new ColorNumberChooseFragment();
        fragment.iColorNumberChooseFragment = iColorNumberChooseFragment;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        fragment.firstConnection = firstConnection;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_color_number_choose, container, false);

        // First connection sets the onboarding title and shows an underlined skip link. Otherwise
        // the skip link is INVISIBLE, which keeps its space in the layout but hides it.
        if(firstConnection){
            ((TextView)root.findViewById(R.id.fragment_color_number_choose_title_textview)).setText(getString(R.string.Onboard_firstconnect));
            TextView skipTextView = root.findViewById(R.id.fragment_color_number_choose_skip_textview);
            skipTextView.setVisibility(View.VISIBLE);
            // OR-ing in UNDERLINE_TEXT_FLAG adds underlining while keeping the paint flags already
            // set.
            skipTextView.setPaintFlags(skipTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }else{
            ((TextView)root.findViewById(R.id.fragment_color_number_choose_title_textview)).setText(getString(R.string.ColorID));
            ((TextView)root.findViewById(R.id.fragment_color_number_choose_skip_textview)).setVisibility(View.INVISIBLE);
        }


        // The screen width in pixels sets the picker's side padding. On a 1080-pixel-wide screen
        // each side gets 540.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Half-screen side padding lets the first and last items reach the center
        int padding = displayMetrics.widthPixels / 2;
        numberPickerRecycleView = root.findViewById(R.id.rv);

        numberPickerRecycleView.setPadding(padding, 0, padding, 0);

        // Horizontal, non-reversed picker with item alpha changes turned on and the library's
        // scale-down settings applied.
        final PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pickerLayoutManager.setChangeAlpha(true);
        pickerLayoutManager.setScaleDownBy(0.99f);
        pickerLayoutManager.setScaleDownDistance(0.8f);
        // Ten labels: index 0 is the localized none text and indices 1 to 9 are the digits, so an
        // item's index equals the number it stands for.
        List<String> data = new ArrayList<>();

        data.add(getString(R.string.none));
        data.add("1");
        data.add("2");
        data.add("3");
        data.add("4");
        data.add("5");
        data.add("6");
        data.add("7");
        data.add("8");
        data.add("9");

        PickerAdapter pickerAdapter = new PickerAdapter(getActivity(), data, numberPickerRecycleView);
        // The snap helper settles each scroll with an item centered inside the half-screen
        // padding.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(numberPickerRecycleView);
        numberPickerRecycleView.setLayoutManager(pickerLayoutManager);
        numberPickerRecycleView.setAdapter(pickerAdapter);
        // The scroll-stop listener and the touch lock are attached only after the layout manager
        // and adapter are set.
        pickerLayoutManager.setOnScrollStopListener(scrollStopListener);
        numberPickerRecycleView.setOnTouchListener(numberOnClickBlockListener);

        // Cube and Cube_pro manikins get their own assign and beep texts. Other models keep the
        // texts from the layout.
        if(bleDeviceInfoModel != null) {
            if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube) || bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube_pro)){
                ((TextView)root.findViewById(R.id.fragment_color_number_choose_content_title_textview)).setText(R.string.ColorID_assign_text_cube);
                ((TextView)root.findViewById(R.id.fragment_color_number_choose_buzzer_sound_textview)).setText(R.string.ColorID_beep_cube);
            }
        }

        // The close, assign and skip controls all route through the callback and do nothing when
        // it is null.
        root.findViewById(R.id.fragment_color_number_choose_close_imagebutton).setOnClickListener(backOnClickListener);
        root.findViewById(R.id.fragment_color_number_choose_assign_button).setOnClickListener(assignOnClickListener);
        root.findViewById(R.id.fragment_color_number_choose_skip_textview).setOnClickListener(skipOnClickListener);


        // The image fields are assigned here, and colorImageOnClickListener needs all six to be
        // set before any tap.
        color0ImageView = root.findViewById(R.id.fragment_color_number_choose_0_imageview);
        color1ImageView = root.findViewById(R.id.fragment_color_number_choose_1_imageview);
        color2ImageView = root.findViewById(R.id.fragment_color_number_choose_2_imageview);
        color3ImageView = root.findViewById(R.id.fragment_color_number_choose_3_imageview);
        color4ImageView = root.findViewById(R.id.fragment_color_number_choose_4_imageview);
        color5ImageView = root.findViewById(R.id.fragment_color_number_choose_5_imageview);

        // One shared listener serves all six images and tells them apart by view ID.
        color0ImageView.setOnClickListener(colorImageOnClickListener);
        color1ImageView.setOnClickListener(colorImageOnClickListener);
        color2ImageView.setOnClickListener(colorImageOnClickListener);
        color3ImageView.setOnClickListener(colorImageOnClickListener);
        color4ImageView.setOnClickListener(colorImageOnClickListener);
        color5ImageView.setOnClickListener(colorImageOnClickListener);

        numberChooseTitleTextView = root.findViewById(R.id.fragment_color_number_choose_number_option_title_textview);

        // Restores the screen from the stored color. With a null model this block is skipped, so
        // the picker keeps its initial locked state without being dimmed.
        if(bleDeviceInfoModel != null) {
            if(bleDeviceInfoModel.color == 0){
                numberChooseTitleTextView.setAlpha(0.3f);
                numberPickerRecycleView.setAlpha(0.3f);
                recycleViewBlockState = true;
            }else{
                numberChooseTitleTextView.setAlpha(1.0f);
                numberPickerRecycleView.setAlpha(1.0f);
                recycleViewBlockState = false;
                // Uses the same mapping as the tap handler: value k lights image k-1. At this
                // point color is non-zero, and values above 6 light no image.
                switch (bleDeviceInfoModel.color){
                    case 1:
                        color0ImageView.setImageResource(R.drawable.selected_color);
                        break;

                    case 2:
                        color1ImageView.setImageResource(R.drawable.selected_color);
                        break;

                    case 3:
                        color2ImageView.setImageResource(R.drawable.selected_color);
                        break;

                    case 4:
                        color3ImageView.setImageResource(R.drawable.selected_color);
                        break;

                    case 5:
                        color4ImageView.setImageResource(R.drawable.selected_color);
                        break;

                    case 6:
                        color5ImageView.setImageResource(R.drawable.selected_color);
                        break;
                }
            }
        }

        return root;
    }

    /**
     * Sends the same cancel action as the close button, with a null model and the current
     * first-connection flag.
     */
    public void backPressEvent(){
        if(iColorNumberChooseFragment != null) {
            iColorNumberChooseFragment.iColorNumberChooseFragment(SYSTEM_ENUMS.COLOR_ID_CANCEL, null, firstConnection);
        }
    }

    /**
     * Shows one text item for each label and scrolls the picker to any item the user taps.
     */
    public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.TextVH> {

        private Context context;
        private List<String> dataList;
        /**
         * Kept so item taps can scroll the picker. If it is null, taps do nothing.
         */
        private RecyclerView recyclerView;

        class TextVH extends RecyclerView.ViewHolder {

            TextView pickerTxt;

            public TextVH(View itemView) {
                super(itemView);
                pickerTxt = itemView.findViewById(R.id.picker_item);
            }
        }

        public PickerAdapter(Context context, List<String> dataList, RecyclerView recyclerView) {
            this.context = context;
            this.dataList = dataList;
            this.recyclerView = recyclerView;
        }

        @NonNull
        @Override
        public TextVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_color_number_choose_number_layout, parent, false);
            TextVH textVH = new TextVH(view);
            return textVH;
        }

        @Override
        public void onBindViewHolder(@NonNull TextVH holder, final int position) {
            // The label text comes straight from dataList, so the scroll-stop listener reads back
            // exactly these strings.
            holder.pickerTxt.setText(dataList.get(position));
            // The position is captured when the item is bound. A tap smooth-scrolls the picker to
            // that index, and snapping then centers it.
            holder.pickerTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recyclerView != null){
                        recyclerView.smoothScrollToPosition(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Replaces the whole list and rebinds every item. The scroll-stop mapping only recognizes
         * the none label and the digits 1 to 9.
         */
        public void swapData(List<String> newData){
            this.dataList = newData;
            notifyDataSetChanged();
        }
    }
}
