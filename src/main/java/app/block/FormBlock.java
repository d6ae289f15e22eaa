/*
 * Holds one parsed form block. The constructor copies optional string attributes from a JSON
 * object and builds a map of FormElement children from its value array. Children are keyed by the
 * same type_name scheme, so getElement finds one from its type and name. BlockParser stores each
 * block under getKey.
 */
package app.block;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormBlock {
    
    private String type ;         //: string, 块类别
    private String name ; //: string，块编号，可选
    private String content ;//: string，块内容的标题描述，可选
    private String display ;//: string，Boolean类型，表示该block是否直接显示，true和false，可选
    private String css ;    //: string，块样式，可选
    
    /**
     * Child elements keyed by FormElement.getKey; two elements sharing type and name leave only
     * the later one.
     */
    private Map elements = new HashMap();
    
    /**
     * A null object leaves every attribute null and the element map empty; an absent attribute
     * stays null rather than becoming an empty string.
     */
    public FormBlock(JSONObject obj){
        if(obj != null){
            if(obj.has("type")){
                type = obj.optString("type");
            }
            if(obj.has("name")){
                name = obj.optString("name");
            }
            if(obj.has("content")){
                content = obj.optString("content");
            }
            if(obj.has("display")){
                display = obj.optString("display");
            }
            if(obj.has("css")){
                css = obj.optString("css");
            }
            // The value array is required: optJSONArray returns null when it is missing, and
            // length() on null throws, which BlockParser turns into AppErrorException.
            JSONArray elementArray = obj.optJSONArray("value");
            int len = elementArray.length();
            for(int i = 0 ; i < len ; i++){
                FormElement fe = new FormElement(elementArray.optJSONObject(i));
                elements.put(fe.getKey(), fe);
            }
        }
    }
    
    
    public FormElement getElement(String elementKey){
        return (FormElement)elements.get(elementKey);
    }
    
    /**
     * Missing parts print as null, so a block with type list and no name gets the key list_null.
     */
    public String getKey(){
        return type + '_' + name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDisplay() {
        return display;
    }

    public String getCss() {
        return css;
    }
    
    
}
