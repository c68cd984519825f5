/*
 * Mutable holder of two values; equality and hash come from the two fields' own equals and
 * hashCode.
 */
package app.common.state;

/**
 * 模仿C#的tuple
 *
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair<?, ?>)) {
            return false;
        }
        Pair<?, ?> p;
        try {
            p = (Pair<?, ?>) o;
        } catch (ClassCastException e) {
            return false;
        }
        return first.equals(p.first) && second.equals(p.second);
    }

    @Override
    public int hashCode() {
        // Standard 17/31 combination: with field hashes 1 and 2, (31*17+1)*31+2 gives 16370.
        int result = 17;
        result = 31 * result + first.hashCode();
        result = 31 * result + second.hashCode();
        return result;
    }
}
