/*
 * Builds a consent dialog that shows the terms-of-service and privacy-policy text with two
 * tappable links, and reports the user's choices through the listener passed to newInstance. The
 * first link sends POLICY_TERM_OF_SERVICE and the second sends POLICY_PRIVACY. The accept button
 * sends POLICY_OK, while the cancel button, a cancel event and the back key each send
 * POLICY_CANCEL. Every callback checks the listener for null, so a fragment without one still
 * shows but reports nothing.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;

public class PolicyDialogFragment extends DialogFragment {

    public interface IPolicyDialogFragment {
        void iPolicyDialogFragment(SYSTEM_ENUMS result);
    }

    /**
     * This is a plain field set by newInstance and not stored in the fragment arguments, so a
     * fragment created any other way starts with it null.
     */
    public IPolicyDialogFragment iPolicyDialogFragment;

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public static PolicyDialogFragment newInstance(IPolicyDialogFragment iPolicyDialogFragment) {
        PolicyDialogFragment f = new PolicyDialogFragment();
        f.iPolicyDialogFragment = iPolicyDialogFragment;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogLayout = inflater.inflate(R.layout.fragment_policy_dialog, null);

        // 使用条款 隐私政策 链接

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("请你务必审慎阅读、充分理解”使用条款”和“隐私政策”各条款，包括但不限于:\n为了向您提供服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在 “设置“中查看、变更、删除个人信息并管理你的授权。你可阅读");
        ssb.append("《使用条款》");
        // The span range is taken right after the link text is appended, so length minus the link
        // length marks exactly that text. For example, with 100 chars before the 6-char link, the
        // span covers 100 to 106. Appending anything before setSpan would shift it off the link.
        ssb.setSpan(new ClickableSpan() {
            public void onClick(View v) {
                if (iPolicyDialogFragment != null) {
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_TERM_OF_SERVICE);
                }
            }
        }, ssb.length() - "《使用条款》".length(), ssb.length(), 0);
        ssb.append("和");
        ssb.append("《隐私政策》");
        // This uses the same end-relative range as the first link, so it must also stay directly
        // after its own append.
        ssb.setSpan(new ClickableSpan() {
            public void onClick(View v) {
                if (iPolicyDialogFragment != null) {
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_PRIVACY);
                }
            }
        }, ssb.length() - "《隐私政策》".length(), ssb.length(), 0);
        ssb.append(",了解详细信息。如你同意，请点击 “同意”开始接受我们的服务");

        TextView textView = dialogLayout.findViewById(R.id.fragment_policy_dialog_textview);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan objects,
        // so neither link would respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb, TextView.BufferType.SPANNABLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("服务协议和隐私政策");
        builder.setView(dialogLayout);
        builder.setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (iPolicyDialogFragment != null) {
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_CANCEL);
                }
            }
        }).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (iPolicyDialogFragment != null) {
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_OK);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (iPolicyDialogFragment != null) {
                    iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_CANCEL);
                }
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog does not handle it itself.
                // Back therefore reports POLICY_CANCEL but leaves the dialog open. Other keys
                // return false and get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (iPolicyDialogFragment != null) {
                        iPolicyDialogFragment.iPolicyDialogFragment(SYSTEM_ENUMS.POLICY_CANCEL);
                    }
                    return true;
                }
                return false;
            }
        });

        AlertDialog alertDialog = builder.create();
        // These two calls ask the dialog not to close on back or on a touch outside, so the user
        // is expected to leave through one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;

    }
}
