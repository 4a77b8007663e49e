/*
 * Lists saved results grouped by day, with swipe-to-delete and tap-to-open. onCreateView wires up
 * the swipe menu and starts a background load. When the load finishes it builds the adapter,
 * attaches the tap handler and shows the empty-state layout if there are no records or the load
 * failed. Deleting asks for confirmation first, then removes the record's main and detail rows in
 * the background. After that it drops the record from the shared in-memory list and rebuilds the
 * adapter from it. Taps on record rows go to the listener passed to newInstance, or to the host
 * activity if it implements IResultFragment.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.util.List;

public class ResultFragment extends Fragment{

    /**
     * Gets the tapped list position, which counts header rows, and the record at that position.
     */
    public interface IResultFragment {
        void iResultFragment(int position, StudentMainDbHelper studentMainDbHelper);
    }

    /**
     * Set only by newInstance. A fragment created another way starts with null and uses the
     * activity fallback in the tap handler.
     */
    public IResultFragment iResultFragment;

    private SwipeMenuListView swipeMenuListView;
    private TextView titleTextview;
    private DataFragmentSwipListAdapter dataFragmentSwipListAdapter;

    private RelativeLayout resultEmptyLayout;

    /**
     * Shared in-memory copy of the loaded records. The load task sets it, and the delete task
     * edits it and rebuilds the adapter from it.
     */
    private List<StudentMainDbHelper> studentMainDbHelperList;

    /**
     * The listener is kept in a field and not in the arguments Bundle, so a fragment the system
     * recreates has no listener of its own.
     */
    public static ResultFragment newInstance(IResultFragment iResultFragment){
        ResultFragment resultFragment = new ResultFragment();
        resultFragment.iResultFragment = iResultFragment;
        return resultFragment;
    }

    /**
     * Each swipe menu gets one delete item, tinted with the app's hs_100 color and 85dp wide.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity().getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.hs_100)));
            deleteItem.setWidth(dp2px(85));
            deleteItem.setTitle(R.string.list_delete);
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * The first parameter is used as the list position. The record's key is looked up only when
     * the user confirms, then deleted in the background. Cancel just closes the dialog.
     */
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int ditem, SwipeMenu menu, int index) {
            final int position = ditem;
            String text = String.format(getResources().getString(R.string.Text_deleteList), getString(R.string.Result));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Title_deleteList)
                    .setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.list_delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new DeleteStudentMainDataTask(dataFragmentSwipListAdapter.getStudentMainDbHelper(position).key).execute();
                                }
                            })
                    .setNegativeButton(R.string.Action_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            builder.show();

            // The confirmation dialog does the real work, so the handler itself only returns
            // false.
            return false;
        }
    };

    /**
     * Does nothing until the load task has built the adapter, and ignores taps on date headers.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (dataFragmentSwipListAdapter != null){
                if (!dataFragmentSwipListAdapter.getSectionInfo(position)){
                    StudentMainDbHelper studentMainDbHelper = dataFragmentSwipListAdapter.getStudentMainDbHelper(position);
                    IResultFragment listener = iResultFragment;
                    // If no listener was passed in, the host activity is used when it implements
                    // the interface. If neither exists, the tap is only logged.
                    if (listener == null && getActivity() instanceof IResultFragment) {
                        listener = (IResultFragment) getActivity();
                    }
                    if (listener != null) {
                        listener.iResultFragment(position, studentMainDbHelper);
                    }
                    Log.i("Result Click Item", String.valueOf(position) + " Clikc Item");
                }
            }
        }
    };

    /**
     * Converts dp to pixels with the display density, and the cast drops any fraction. For 85dp at
     * density 2.0 this gives 170px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        titleTextview = (TextView) view.findViewById(R.id.fragment_result_title_textview);

        swipeMenuListView = (SwipeMenuListView) view.findViewById(R.id.fragment_result_brief_info_swipe_listview);
        swipeMenuListView.setMenuCreator(creator);

        // swipe event
        swipeMenuListView.setOnMenuItemClickListener(onMenuItemClickListener);

        resultEmptyLayout = (RelativeLayout)view.findViewById(R.id.fragment_result_empty_layout);
        // Stays hidden until the load result is known, so the empty state does not flash during
        // loading.
        resultEmptyLayout.setVisibility(View.INVISIBLE);

        // Runs each time the view is created, so returning to the fragment reloads from the
        // database.
        new LoadStudentMainDataTask().execute();

        return view;

    }

    /**
     * Deletes one result by key in the background, then updates the in-memory list and the list
     * view on the main thread.
     */
    class DeleteStudentMainDataTask extends AsyncTask<Void, Void, Void>{

        private int key;
        private ProgressDialog asyncDialog = null;

        /**
         * The progress dialog is built here from getActivity(), so the task must be created while
         * the fragment is attached.
         */
        public DeleteStudentMainDataTask(int key) {
            this.key = key;
            asyncDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage(getString(R.string.wait));
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The main and detail rows share the same key, and both are deleted by it.
            StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().deleteStudentMainDb(key);
            StudentDataManager.getInstance(getActivity()).getStudentDetailRoomDb().studentDetailDao().deleteStudentDetailDb(key);

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            asyncDialog.dismiss();
            // Only the first record with a matching key is removed.
            for (int i = 0; i < studentMainDbHelperList.size(); i++) {
                if (studentMainDbHelperList.get(i).key == key) {
                    studentMainDbHelperList.remove(i);
                    break;
                }
            }
            // The adapter only rebuilds its nodes here, so notifyDataSetChanged must follow for
            // the list to redraw.
            dataFragmentSwipListAdapter.updateStudentMainDbHelper(studentMainDbHelperList);
            dataFragmentSwipListAdapter.notifyDataSetChanged();
            if (studentMainDbHelperList.size() > 0) {
                resultEmptyLayout.setVisibility(View.INVISIBLE);
            } else {
                resultEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads every main result row in the background. The dialog field is created when the task is
     * constructed, so it too needs an attached activity.
     */
    class LoadStudentMainDataTask extends AsyncTask<Void, Void, Void>{
        private List<StudentMainDbHelper> loadStudentMainDbHelperList;
        private ProgressDialog asyncDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage(getString(R.string.wait));
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // Any exception is caught and swallowed. The list then stays null, and
                // onPostExecute shows the empty state.
                loadStudentMainDbHelperList = StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().getAllStudentMainDb();
                for (int i = 0; i < loadStudentMainDbHelperList.size(); i++){
                    Log.i("DataBase", String.valueOf(loadStudentMainDbHelperList.get(i).key) + " Key");
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            asyncDialog.dismiss();
            studentMainDbHelperList = loadStudentMainDbHelperList;

            if (studentMainDbHelperList != null){
                dataFragmentSwipListAdapter = new DataFragmentSwipListAdapter(studentMainDbHelperList, getActivity());
                swipeMenuListView.setAdapter(dataFragmentSwipListAdapter);

                // The tap handler is attached only after the adapter exists.
                swipeMenuListView.setOnItemClickListener(onItemClickListener);

                if (studentMainDbHelperList.size() > 0){
                    resultEmptyLayout.setVisibility(View.INVISIBLE);
                } else {
                    resultEmptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed load (null list) shows the same empty state as having no records.
                resultEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
