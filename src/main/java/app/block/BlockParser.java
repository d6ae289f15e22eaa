/*
 * Parses a JSON array of block objects into a map of FormBlock instances, each stored under its
 * type_name key.
 */
package app.block;

import com.alipay.android.app.exception.AppErrorException;
import com.alipay.android.app.util.h_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BlockParser {
    
    
    public static Map parseBlocks(JSONArray array) throws AppErrorException{
        Map blocks = new HashMap();
        try{
            int len = array.length();
            for(int i = 0 ; i < len ; i++){
                FormBlock block = new FormBlock(array.optJSONObject(i));
                // A later block with the same type and name replaces an earlier one; a non-object
                // entry becomes an empty block keyed null_null.
                blocks.put(block.getKey(), block);
            }
          }catch(Throwable e){
              h_2.a(e);
              h_2.d("解析block数据异常:"+array);
              // A null array or a failing block ends here, and only the cause's class travels with
              // the new exception.
              throw new AppErrorException(e.getClass());
          }
        return blocks;
    }
}
