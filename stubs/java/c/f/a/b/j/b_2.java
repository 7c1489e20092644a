/*
 * Stand-in for a vision library's detector (see a_2): e sets the processor (b_3) that receives
 * each frame's detections (a_2, whose a() gives the detected items).
 */
package c.f.a.b.j;

import android.util.SparseArray;

public abstract class b_2<T> {

    private b_3<T> processor;

    public void e(b_3<T> processor) {
        this.processor = processor;
    }

    /** Detects the items in a frame that shows the given code and hands them to the processor. */
    protected abstract SparseArray<T> find(String code);

    void detect(String code) {
        if (processor != null) {
            processor.b(new a_2<T>(find(code)));
        }
    }

    public interface b_3<T> {
        void a();

        void b(a_2<T> detections);
    }

    public static class a_2<T> {
        private final SparseArray<T> items;

        a_2(SparseArray<T> items) { this.items = items; }

        public SparseArray<T> a() { return items; }
    }
}
