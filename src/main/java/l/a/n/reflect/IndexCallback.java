/*
 * Callback that receives an int index; onIndex does not use T.
 */
package l.a.n.reflect;

public interface IndexCallback<T> {

    public void onIndex(int index);

}
