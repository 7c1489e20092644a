/* Stand-in for a vision library's barcode (see c.f.a.b.j.a_2): d is its text. */
package c.f.a.b.j.e;

public class a_2 {
    public String d;
}
