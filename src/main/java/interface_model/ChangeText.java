/*
 * Declares a single callback that receives one untyped object to fill in header information.
 */
package interface_model;

public interface ChangeText {
    /**给头部信息赋值*/
    void changeTxt(Object obj1);
}
