/*
 * Holds two references, either of which may be null, and never changes them. toString joins them
 * with "/", so a first of "a" and a null last print as "a/".
 */
package lorlara.tresos.lib2.util;

public class Pair<F, L>
{
    private final F m_first;
    private final L m_last;

    public Pair(F first, L last)
    {
        this.m_first = first;
        this.m_last = last;
    }

    public F getFirst()
    {
        return this.m_first;
    }

    public L getLast()
    {
        return this.m_last;
    }

    @Override
    public String toString()
    {
        return (this.m_first != null ? this.m_first.toString() : "")
                + "/"
                + (this.m_last != null ? this.m_last.toString() : "");
    }
}
