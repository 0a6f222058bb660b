/*
 * Holds app-wide static state: a checkItem index, setting key names, three key constants and a
 * shared mutable string map.
 */
package apputil;

import java.util.HashMap;

public class BaseSale {
    public static int checkItem = 0;
    public static final String[] listSettings={"ruku","diaoBout","diaoBin","garsanor","pandian"};
    public static final String kcMoneyType="kcMoneyType",printerType="printerType",printerShowTotal="printerShowTotal";
    public static HashMap<String,String> map=new HashMap<String,String>();
}
