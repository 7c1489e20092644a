/*
 * Stand-in for a colour dialog library known here only by its obfuscated names (c.c.a.a.b_2 error,
 * c_2 confirm, d_2 success): the members that the app calls, built on android.app.AlertDialog.
 * The title bar takes the dialog's colour with the tinted icon; each button its own colours.
 */
package c.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import c.c.a.a.j.a_2;

public abstract class ColorDialog<T extends ColorDialog<T>> {

    final Context context;
    String title, message;
    int color, icon, tint;
    boolean cancelable = true;
    /** [0] the positive button, [1] the negative one: text, colours (resource ids) and closure. */
    final String[] texts = new String[2];
    final int[] backgrounds = new int[2], textColors = new int[2];
    final a_2[] clicks = new a_2[2];

    ColorDialog(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private T self() { return (T) this; }

    public T m(String title) { this.title = title; return self(); }

    public T k(String message) { this.message = message; return self(); }

    public T h(int color) { this.color = color; return self(); }

    public T j(int icon, int tint) { this.icon = icon; this.tint = tint; return self(); }

    public T g(boolean cancelable) { this.cancelable = cancelable; return self(); }

    public AlertDialog n() {
        TextView header = new TextView(context);
        header.setText(title);
        header.setTextSize(18);
        header.setPadding(32, 32, 32, 32);
        header.setCompoundDrawablePadding(16);
        header.setTextColor(tint == 0 ? Color.WHITE : ContextCompat.getColor(context, tint));
        header.setBackgroundColor(color == 0 ? Color.DKGRAY : ContextCompat.getColor(context, color));
        if (icon != 0) {
            Drawable drawable = context.getDrawable(icon).mutate();
            drawable.setTint(header.getCurrentTextColor());
            header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(header).setMessage(message).setCancelable(cancelable);
        if (texts[0] != null) builder.setPositiveButton(texts[0], click(0));
        if (texts[1] != null) builder.setNegativeButton(texts[1], click(1));
        AlertDialog dialog = builder.show();
        for (int i = 0; i < 2; i++) {
            Button button = dialog.getButton(i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            if (button != null && backgrounds[i] != 0) {
                button.setBackgroundColor(ContextCompat.getColor(context, backgrounds[i]));
                button.setTextColor(textColors[i] == 0 ? Color.WHITE : ContextCompat.getColor(context, textColors[i]));
            }
        }
        return dialog;
    }

    private DialogInterface.OnClickListener click(final int which) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (clicks[which] != null) clicks[which].a();
            }
        };
    }
}
