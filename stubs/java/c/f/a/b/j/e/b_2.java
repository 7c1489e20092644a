/* Stand-in for a vision library's barcode detector (see c.f.a.b.j.a_2): each frame's code is one barcode. */
package c.f.a.b.j.e;

import android.content.Context;
import android.util.SparseArray;

public class b_2 extends c.f.a.b.j.b_2<c.f.a.b.j.e.a_2> {

    @Override
    protected SparseArray<c.f.a.b.j.e.a_2> find(String code) {
        c.f.a.b.j.e.a_2 barcode = new c.f.a.b.j.e.a_2();
        barcode.d = code;
        SparseArray<c.f.a.b.j.e.a_2> barcodes = new SparseArray<c.f.a.b.j.e.a_2>();
        barcodes.put(0, barcode);
        return barcodes;
    }

    public static class a_2 {
        public a_2(Context context) { }

        public a_2 b(int formats) { return this; }

        public b_2 a() { return new b_2(); }
    }
}
