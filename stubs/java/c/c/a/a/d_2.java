/* Stand-in for the colour library's success dialog (see ColorDialog): one ok button. */
package c.c.a.a;

import android.content.Context;

import c.c.a.a.j.a_2;

public class d_2 extends ColorDialog<d_2> {

    public d_2(Context context) { super(context); }

    public d_2 s(String text) { texts[0] = text; return this; }

    public d_2 u(int color) { backgrounds[0] = color; return this; }

    public d_2 t(int textColor) { textColors[0] = textColor; return this; }

    public d_2 r(a_2 click) { clicks[0] = click; return this; }
}
