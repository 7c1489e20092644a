/* Stand-in for the colour library's confirm dialog (see ColorDialog): a yes and a no button. */
package c.c.a.a;

import android.content.Context;

import c.c.a.a.j.a_2;

public class c_2 extends ColorDialog<c_2> {

    public c_2(Context context) { super(context); }

    public c_2 u(String text) { texts[0] = text; return this; }

    public c_2 w(int color) { backgrounds[0] = color; return this; }

    public c_2 v(int textColor) { textColors[0] = textColor; return this; }

    public c_2 t(a_2 click) { clicks[0] = click; return this; }

    public c_2 q(String text) { texts[1] = text; return this; }

    public c_2 s(int color) { backgrounds[1] = color; return this; }

    public c_2 r(int textColor) { textColors[1] = textColor; return this; }

    public c_2 p(a_2 click) { clicks[1] = click; return this; }
}
