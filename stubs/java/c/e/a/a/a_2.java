/*
 * Stand-in for an OTP dialog library known here only by its obfuscated names: the builder c_2
 * (e title, d text, b cancelable, c listener, a build) and the dialog's c(), which shows an OTP
 * field whose submit hands the OTP to the listener. Built on android.app.AlertDialog.
 */
package c.e.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public class a_2 {

    public interface OtpListener {
        void onOtp(String otp);
    }

    private final c_2 options;
    a_2(c_2 options) {
        this.options = options;
    }

    public void c() {
        final EditText otpField = new EditText(options.context);
        otpField.setHint("OTP");
        otpField.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(options.context)
                .setTitle(options.title)
                .setMessage(options.text)
                .setView(otpField)
                .setCancelable(options.cancelable)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        options.listener.onOtp(otpField.getText().toString());
                    }
                })
                .show();
    }

    public static class c_2 {
        final Context context;
        String title, text;
        boolean cancelable = true;
        OtpListener listener;

        public c_2(Context context) { this.context = context; }

        public c_2 e(String title) { this.title = title; return this; }

        public c_2 d(String text) { this.text = text; return this; }

        public c_2 b(boolean cancelable) { this.cancelable = cancelable; return this; }

        public c_2 c(OtpListener listener) { this.listener = listener; return this; }

        public a_2 a() { return new a_2(this); }
    }
}
