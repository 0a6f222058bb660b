/*
 * Declares a two-method contract for opening and closing something, with no arguments.
 */
package interface_model;

public interface OpenOrClose {
    /**打开*/
    void open();
    /**关闭*/
    void close();
}
