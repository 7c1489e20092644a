/*
 * Stand-in for a vision library's camera source, known here only by its obfuscated names (builder
 * a_3: c size, b autofocus, a build; b start on a surface holder, c stop, a release). There is no
 * camera: whatever code the run holds in front of it (holdInFront) is handed, while the source is
 * started, to its detector as one frame.
 */
package c.f.a.b.j;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class a_2 {

    private static String codeInFront;
    private static a_2 started;

    private final b_2<?> detector;

    a_2(b_2<?> detector) {
        this.detector = detector;
    }

    /** The run's part: puts a code (its text) in front of the camera; null takes it away. */
    public static void holdInFront(String code) {
        codeInFront = code;
        if (started != null && code != null) {
            started.detector.detect(code);
        }
    }

    public a_2 b(SurfaceHolder holder) throws IOException {
        started = this;
        holdInFront(codeInFront);
        return this;
    }

    public void c() {
        if (started == this) {
            started = null;
        }
    }

    public void a() {
        c();
    }

    public static class a_3 {
        private final b_2<?> detector;

        public a_3(Context context, b_2<?> detector) { this.detector = detector; }

        public a_3 c(int width, int height) { return this; }

        public a_3 b(boolean autoFocus) { return this; }

        public a_2 a() { return new a_2(detector); }
    }
}
