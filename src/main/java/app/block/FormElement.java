/*
 * Holds one form element parsed from a JSON object. Each recognized key is copied only when
 * present: strings through optString, the action through e_2.a, and the auto flag by parsing its
 * text. getKey builds the type_name key that FormBlock uses to store and later find the element.
 */
package app.block;

import com.alipay.android.mini.uielement.e_2;

import org.json.JSONObject;

/**
 * 表单元素，会包含在一个block(块)中。
 */
public class FormElement {
    
    private String type ;    //: string，元素类型
    private String name ;    //: string，元素名称
    private String display ; //: string，表示是否显示的字符串，true或false，可选
    private String css ;     //: string，元素样式控制，可选
    private String value ;   //: string，元素的显示内容
    private e_2 action ;
    private String hint ;
    private String label ;
    /**
     * Stays false unless the object carries an auto value that parses as true.
     */
    private boolean auto ;

    /**
     * A null object leaves every string and the action null and auto false.
     */
    public FormElement(JSONObject obj){
        if(obj != null){
            if(obj.has("type")){
                type = obj.optString("type");
            }
            if(obj.has("name")){
                name = obj.optString("name");
            }
            if(obj.has("display")){
                display = obj.optString("display");
            }
            if(obj.has("css")){
                css = obj.optString("css");
            }
            if(obj.has("value")){
                value = obj.optString("value");
            }
            if(obj.has("action")){
                action = e_2.a(obj, "action");
            }
            if(obj.has("hint")){
                hint = obj.optString("hint");
            }
            if(obj.has("label")){
                label = obj.optString("label");
            }
            if(obj.has("auto")){
                // Boolean.valueOf is true only for the text true in any letter case, so 1 or yes
                // give false; a JSON boolean true becomes the text true through optString and
                // still counts.
                auto = Boolean.valueOf(obj.optString("auto"));
            }
        }
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCss() {
        return css;
    }

    public String getDisplay() {
        return display;
    }

    public String getValue() {
        return value;
    }

    public e_2 getAction() {
        return action;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAuto() {
        return auto;
    }

    /**
     * Uses the same scheme as FormBlock.getKey, so an element with type input and no name is keyed
     * input_null.
     */
    public String getKey(){
        return type + '_' + name;
    }
    
    
}
