/*
 * Supplies the rows of the settings list from a fixed set of positions. Each index maps to either
 * a section title cell or a menu cell whose info text shows the current stored value of a setting.
 * Values are read through StudentSenseLib with the list's context each time a row is drawn. They
 * are turned into display text via Language, CPR_GUIDELINE and HSManikinAge. A connection flag set
 * from outside only dims the accessory-info and calibration rows. Row positions are hard-coded, so
 * adding or moving a row means changing both the switch and settingsCount together.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.Language;

public class SettingsFragmentListviewAdapter extends BaseAdapter {
    /**
     * This is the number of positions the list requests. With 12, the list asks getView for
     * positions 0 to 11 only.
     */
    private int settingsCount = 12;
    /**
     * Starts false, so the rows it affects are drawn dimmed until setConnectionState(true) is
     * called and the list redraws.
     */
    private boolean connectionState = false;
    private StudentSenseLib studentSenseLib;

    public SettingsFragmentListviewAdapter() {
        this.studentSenseLib = new StudentSenseLib();
    }

    @Override
    public int getCount() {
        return settingsCount;
    }

    /**
     * Returns the position boxed as an Integer. There is no separate data model, and a row's
     * content is decided only in getView.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each call inflates a fresh row and does not reuse the recycled view argument, so every
     * redraw re-reads the current stored settings. The index picks the cell type: title cells at
     * 0, 4 and 8, and menu cells elsewhere.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Context context = viewGroup.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (i) {
            case 0: {
                // "一般设定"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_title_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_title_cell_title_textview);
                titleTextView.setText(R.string.set_general);
                return layout;
            }
            case 1: {
                // "语言"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);

                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_Language);

                // The stored language postfix is mapped to a Language value, and its toString
                // result is shown as the info text.
                Language selectedLanguage = Language.getLanguageFromPostFix(studentSenseLib.getLanguageInfo(context));
                String locale = selectedLanguage.toString();

                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                infoTextView.setText(locale);

                return layout;
            }
            case 2: {
                // "评分"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_score);
                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                // Rows with no value to show hide the info view, leaving only the title visible.
                infoTextView.setVisibility(View.GONE);
                return layout;
            }
            case 3: {
                // "节拍器"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                // The metronome speed string is shown exactly as StudentSenseLib returns it.
                String currentBeatSpeedInfo = studentSenseLib.getCompressionGuideSoundSpeed(context);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_metronome);
                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                infoTextView.setText(currentBeatSpeedInfo);
                return layout;
            }
            case 4: {
                // "训练设定"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_title_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_title_cell_title_textview);
                titleTextView.setText(R.string.set_training);
                return layout;
            }
            case 5: {
                //"指南"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_guideline);

                StudentSenseLib studentSenseLib = new StudentSenseLib();
                int rawInt = studentSenseLib.getGuideLine(context);

                // The stored raw int is converted to a guideline value. Its display text comes
                // from the context-aware toString, so it follows the app's resources.
                CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(rawInt);
                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                infoTextView.setText(guideline.toString(context));
                return layout;
            }
            case 6: {
                //"模拟人型态"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_target);


                StudentSenseLib studentSenseLib = new StudentSenseLib();
                String patient = studentSenseLib.getPatient(context);

                // If the stored patient string matches no HSManikinAge value, manikinAge is null
                // and the info text keeps the layout's default.
                HSManikinAge manikinAge = HSManikinAge.getEnumFromString(patient);
                Log.i("Manikin Type", patient);

                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                if (manikinAge != null) {
                    infoTextView.setText(HSManikinAge.getNameStringValue(context, manikinAge));
                }

                return layout;
            }
            case 7: {
                // "训练时间"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_cycle);

                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                StudentSenseLib studentSenseLib = new StudentSenseLib();
                int cycle = studentSenseLib.getCycle(context);

                // The stored cycle is zero-based. Values 0 to 4 display cycle+1 (stored 2 shows
                // "3"), 5 shows the unlimited string, and any other value leaves the default text.
                switch (cycle) {
                    case 0:
                        infoTextView.setText("1");
                        break;
                    case 1:
                        infoTextView.setText("2");
                        break;
                    case 2:
                        infoTextView.setText("3");
                        break;
                    case 3:
                        infoTextView.setText("4");
                        break;
                    case 4:
                        infoTextView.setText("5");
                        break;
                    case 5:
                        infoTextView.setText(R.string.Set_unlimit);
                        break;
                }

                return layout;
            }
            case 8: {
                // "应用设定"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_title_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_title_cell_title_textview);
                titleTextView.setText(R.string.set_application);
                return layout;
            }
            case 9: {
                // "版本信息"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_version);
                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                infoTextView.setVisibility(View.GONE);
                return layout;
            }
            case 10: {
                // "操作教学"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_tutorial);

                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                infoTextView.setVisibility(View.GONE);



                return layout;
            }
            case 11: {
                // "配件资讯"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Set_kitinfo);

                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                infoTextView.setVisibility(View.GONE);

                // Without a connection the row stays in the list but is drawn at 30% opacity. This
                // only changes its appearance; nothing here blocks taps on it.
                if (!connectionState) {
                    layout.setAlpha(0.3f);
                }

                return layout;
            }
            case 12: {
                // "校正"
                View layout = inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
                TextView titleTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_title_textview);
                titleTextView.setText(R.string.Calibration);

                TextView infoTextView = layout.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview);
                infoTextView.setVisibility(View.GONE);

                // Calibration uses the same dimming rule as the accessory-info row, keyed on the
                // same connectionState flag.
                if (!connectionState) {
                    layout.setAlpha(0.3f);
                }

                return layout;
            }
            // A position without its own case gets an empty menu cell rather than null, because
            // getView must return a view.
            default: {
                return inflater.inflate(R.layout.fragment_setting_listview_menu_cell, viewGroup, false);
            }
        }
    }

    /**
     * Only stores the flag. The adapter does not refresh itself, so the caller must trigger a
     * redraw, for example notifyDataSetChanged, before the alpha change appears.
     */
    public void setConnectionState(boolean connectionState) {
        this.connectionState = connectionState;
    }
}
