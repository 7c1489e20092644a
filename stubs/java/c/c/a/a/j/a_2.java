/* Stand-in for the colour dialog library's click closure (see c.c.a.a.ColorDialog). */
package c.c.a.a.j;

public interface a_2 {
    void a();
}
