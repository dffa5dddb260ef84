/*
 * Holds the two column names of a TA list row and returns them as an array in declaration order:
 * {"tacode", "taname"}.
 */
package cn.com.ralvilix.trade.fund2;

public enum TaField {//ta list
    TACODE("tacode"),TANAME("taname");

    String value;
    TaField(String value) {
        this.value = value;
    }

    public static String[] getValues(){
        String[] result=new String[values().length];
        int i=0;
        for(TaField field:values()){
            result[i]=field.value;
            i++;
        }
        return result;
    }
}
