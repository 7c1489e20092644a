/* Stand-in for the colour library's error dialog (see ColorDialog): one ok button. */
package c.c.a.a;

import android.content.Context;

import c.c.a.a.j.a_2;

public class b_2 extends ColorDialog<b_2> {

    public b_2(Context context) { super(context); }

    public b_2 q(String text) { texts[0] = text; return this; }

    public b_2 p(int color) { backgrounds[0] = color; return this; }

    public b_2 r(a_2 click) { clicks[0] = click; return this; }
}
