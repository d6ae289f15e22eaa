/*
 * Shows a two-pane picker with a province list and a city list. The province list is bound
 * directly to an AreaManager cursor. The city list is filled from a second cursor whose rows are
 * copied into CityInfo objects, after which that cursor is closed at once. The constructor loads
 * both lists and highlights the saved province and city. Tapping a province reloads the cities for
 * its code, and tapping a city reports the current province name and the city name to the
 * registered listener, closes cursors and dismisses the dialog. The province cursor is closed on
 * stop or back and queried again in onStart.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.areas.AreaManager;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;

public class WinAddressPickerDialog extends Dialog {
    public static final String TAG = WinAddressPickerDialog.class.getSimpleName();
    public static final boolean DEBUG = true;

    public Context mContext ;
    public LayoutInflater mInflater;
	private String mProvinceName;
	/**
	 * Selectors for makeCursor: PROVINCE queries all provinces, and any other value queries the
	 * cities of one province.
	 */
	public final static int PROVINCE = 0x0;	
	public final static int CITY = 0x01; 
	private AreaManager mAreaManager;
	private ListView mProvinceList;
	private ListView mCityList;
	private Cursor mProvinceCursor;
	private Cursor mCityCursor;
	private ProvinceListAdapter mProvinceAdapter;
	private CityListAdapter mCityAdapter;
	private String mProvinceId;
	private String mCity;
	private onCitySelectListener mCitySelectListener;
	
	//store city info
	private List<CityInfo> mCityInfos ;
	
    /**
     * Snapshot of one city row, taken from the "name" and "code" columns, so the city list
     * outlives the cursor it was read from.
     */
    public class CityInfo {
        private String mCityName;
        private int mCityId ;
        
        /**
         * The cursor must already sit on a valid row; this constructor never moves it.
         */
        CityInfo(Cursor cursor) {
            mCityName = cursor.getString( cursor.getColumnIndex("name"));
            mCityId = cursor.getInt(cursor.getColumnIndex("code"));
        }
        
        public int getCityId(){
        	return mCityId;
        }
        
        public String getCityName() {
            return mCityName;
        }
    }

    View.OnClickListener mProvinceOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mProvinceId = (String) v.getTag();
            mProvinceName = ((TextView)v).getText().toString();
            initCityList(makeCursor(CITY, mProvinceId));//as province changed,so make the city list again
            if(DEBUG) {
                Log.d(TAG, "try to reload the city list now");
            }
            mCityAdapter.notifyDataSetChanged();

        }
    };
           
    
    /**
     * When province is null, the Beijing name string is used for both province and city, with the
     * fixed id "3" for the city query. Otherwise all three arguments are used as given. The
     * context must be an Activity, because setDefaultSize casts it.
     */
    public WinAddressPickerDialog(Context context,String province,String provinceid ,String city) {
        super(context,R.style.dialog);
        setContentView(R.layout.dlg_cldr_address_picker_layout);

        mContext = context;
        if(null == province) {
            mProvinceName = context.getString(R.string.area_beijing);
            mProvinceId = "3";
            mCity = context.getString(R.string.area_beijing);
        }
        else {
            mProvinceName = province;
            mProvinceId = provinceid;
            mCity = city;
        }
        mInflater = getLayoutInflater();
        mAreaManager = AreaManager.getInstance(mContext);
        mProvinceList = (ListView)findViewById(R.id.provincelist);
        mCityList = (ListView) findViewById(R.id.citylist);

        //store temp city info
        mCityInfos = new ArrayList<CityInfo>();
        
        //make cursor    
        mProvinceCursor = makeCursor(PROVINCE, null);
        
        // The empty from and to arrays mean SimpleCursorAdapter maps no columns itself; bindView
        // below fills each row.
        mProvinceAdapter = new ProvinceListAdapter(mContext,
                R.layout.dlg_cmmn_area_selector_layout,
                mProvinceCursor,
                new String[]{},
                new int[]{});
        mProvinceAdapter.setListType(PROVINCE);
        mProvinceList.setAdapter(mProvinceAdapter);
   
        // The saved province is located by cursor position, and that position is then used both to
        // scroll the list and to choose the highlighted row.
        int position = getSelectedPosition(mProvinceCursor,mProvinceName);//get province saved position
        mProvinceList.setSelection(position);
        mProvinceList.setOnItemClickListener(mProvinceListOnItemClick);
        
        mProvinceAdapter.setSelectedItem(position);
        
        // Cities must be in mCityInfos before the adapter is built and before the saved city is
        // searched, because the adapter reads that list directly.
        initCityList(makeCursor(CITY, mProvinceId));

        mCityAdapter = new CityListAdapter();
        mCityList.setAdapter(mCityAdapter);
        // When a province was passed in and the city list is not empty, city must be non-null,
        // since the lookup calls String.contains on it.
        mCityList.setSelection(getSelectedPosition(mCityInfos,mCity));//get city saved position
         
        setDefaultSize();
    }
    
    /**
     * Filters on the area source from WinCRMApp.getAreaSource(). For cities, the province clause
     * is prepended, so the argument array is rebuilt as {province, source} to match the
     * placeholder order in "province = ? and source=?". The count is logged only for a non-null
     * cursor, and initCityList and getSelectedPosition both accept null.
     */
    public Cursor makeCursor(int code,String province) {
        Cursor cursor = null;
        
        String condition = "source=?";
        String[] args = {WinCRMApp.getAreaSource()};
        
        if(code == PROVINCE) {            
            cursor = mAreaManager.getProvince(null,condition,args,null,null,null);
        }
        else {     
            condition = "province = ? and " + condition;
            args = new String[]{String.valueOf(province), args[0]};
            cursor = mAreaManager.getCity(null,condition,args,null,null,null);
        }
        if(DEBUG&&(null != cursor)) {
            Log.d(TAG,"get " + cursor.getCount()+" records");
        }
        return cursor;
    }
    /**
     * Binds province rows from the cursor and tracks the highlighted row by its cursor position in
     * mSelected.
     */
    private class ProvinceListAdapter extends SimpleCursorAdapter {       
        public int mSelected;
        
        public ProvinceListAdapter(Context context, int layout, Cursor cursor,
                String[] from, int[] to) {
            super(context, layout, cursor, from, to);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The row tag holds the province code as a string; the item-click handler reads it
            // back as the new mProvinceId.
            final TextView tv = (TextView)view.findViewById(R.id.name);
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String id = cursor.getString(cursor.getColumnIndex("code"));
            tv.setText(name);
            tv.setTag(id);
            // Only the highlighted row's name is stored, and only when its code matches
            // mProvinceId, so the name stays consistent with the loaded cities.
            if(cursor.getPosition() == mProvinceAdapter.getSelectedItem()) {
                view.setBackgroundResource(R.drawable.bg_cmmn_dlg_address_item_prs);//choose the selected province's background    
                if(id != null && id.equals(mProvinceId)) {
                    mProvinceName = name;//store selected province name
                }
            }
            else {
                // Rows are recycled, so an unselected row must have its background cleared or it
                // would keep a highlight drawn for another position.
                view.setBackgroundDrawable(null);
            }
        }

        @Override
        public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
            return super.newView(arg0, arg1, arg2);
        }
        
        public void  setListType(int type) {  
        }
        /**
         * notifyDataSetChanged rebinds the visible rows, which removes the old highlight and draws
         * the new one.
         */
        public void setSelectedItem(int position) {
            mSelected = position;
            notifyDataSetChanged();
        }
        public int getSelectedItem() {
            return mSelected;
        }
    }
    
    /**
     * Serves mCityInfos directly, so every change to that list must be followed by
     * notifyDataSetChanged; the item id is just the position.
     */
    public class CityListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCityInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mCityInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            if(convertView != null) {
               result = convertView; 
            }
            else {
                result = mInflater.inflate(R.layout.dlg_cmmn_area_selector_layout,null);
            }
            TextView tv = (TextView) result.findViewById(R.id.name);
            tv.setText(mCityInfos.get(position).getCityName());
            // The tag carries the city name because the click listener reports the tag, not the
            // displayed text.
            tv.setTag(mCityInfos.get(position).getCityName());
            // City clicks are handled on the TextView itself rather than through an item-click
            // listener on the city ListView.
            tv.setOnClickListener(mCityOnClickListener);
            return result;
        }    
    }
    
    /**
     * Width is the screen width minus 60 pixels and height is half the screen height, so a
     * 720x1280 display gives a 660x640 dialog.
     */
    private void setDefaultSize() {
        WindowManager wm = ((Activity)mContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //setting windows size		
		params.width = display.getWidth() - 60;
		params.height = display.getHeight() / 2;

		getWindow().setAttributes(params);
    }

    /**
     * A null cursor leaves the current list untouched. Otherwise the list is cleared, refilled row
     * by row, and the cursor is closed here, so callers must not use it afterwards.
     */
    public void initCityList(Cursor cursor){
   	 
        if(null != cursor) {
        	mCityInfos.clear();
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // is skipped and the list stays empty.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                CityInfo ti = new CityInfo(cursor);
                mCityInfos.add(ti);
                cursor.moveToNext();
            }
            cursor.close();
        }
   }
    
    /**
     * Returns the position of the first row whose name contains the given text, or 0 when none
     * matches; a partial name such as "Beijing" matches a row named "Beijing City". The cursor is
     * rewound to its first row afterwards.
     */
    public int getSelectedPosition(Cursor provincecursor,String province) {
        int saved_num = 0;

        if(null != provincecursor) {
            provincecursor.moveToFirst();
            while(!provincecursor.isAfterLast()) {
                String provincename = provincecursor.getString(provincecursor.getColumnIndex("name"));
                if(provincename.contains(province)){
                    saved_num = provincecursor.getPosition();
                    break;
                }
                provincecursor.moveToNext();
            }
            provincecursor.moveToFirst();
            if(DEBUG){
                Log.d(TAG,"current position is: " + saved_num);
            }
        }
        return saved_num;
    }
    
    /**
     * Applies the same first-substring-match rule to the copied city list; a null or empty list
     * returns 0 without touching city.
     */
    public int getSelectedPosition(List<CityInfo> cityinfos,String city) {
        int saved_num = 0;

        if((null != cityinfos)&&(!cityinfos.isEmpty())) {
                int size = cityinfos.size();
                for (int j = 0;j < size;j++) {
                    if(cityinfos.get(j).getCityName().contains(city)) {
                        saved_num = j;
                        break;
                    }
                }

            if(DEBUG){
                Log.d(TAG,"current position is: " + saved_num);
            }
        }
        return saved_num;
    }
    
    /**
     * Reads the code and name back from the row's TextView, reloads the cities for that code, then
     * moves the highlight. The city adapter is notified last, so it redraws from the new list.
     */
    AdapterView.OnItemClickListener mProvinceListOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
              TextView tv = ((TextView) view.findViewById(R.id.name));
              mProvinceId = (String) tv.getTag();
              mProvinceName = tv.getText().toString();
              initCityList(makeCursor(CITY, mProvinceId));
              mProvinceAdapter.setSelectedItem(position);//redraw the selected image
              if(DEBUG) {
                  Log.d(TAG, "try to reload the city list now");
              }
              mCityAdapter.notifyDataSetChanged();          
        }
    };   
     
    
    /**
     * The listener is optional. Cursors are closed before dismissing, so none stays open once the
     * dialog is gone.
     */
    View.OnClickListener mCityOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // called when city is chosen
            String cityName = (String) v.getTag();
            if(mCitySelectListener != null){
            mCitySelectListener.onCitySelected(mProvinceName, cityName);
            }
            closeAllCursor();
            dismiss();
        }
    }; 


    public void setCitySelectListener(onCitySelectListener citySelectListener){
        mCitySelectListener = citySelectListener;
    }
    
    public static interface onCitySelectListener{
        public void onCitySelected(String provinceName, String cityName);
    }
    
    /**
     * Each field is set to null after closing, so onStart can tell that the province cursor must
     * be queried again.
     */
    public void closeAllCursor() {
        if (mProvinceCursor != null && !mProvinceCursor.isClosed()) {
            mProvinceCursor.close();
            mProvinceCursor = null;
        }
        if (mCityCursor != null && !mCityCursor.isClosed()) {
            mCityCursor.close();
            mCityCursor = null;
        }
    }
    
    /**
     * When the dialog is shown again after onStop closed the cursor, a fresh query is swapped into
     * the province adapter with changeCursor.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mProvinceCursor == null) {
            mProvinceCursor = makeCursor(PROVINCE, null);
            mProvinceAdapter.changeCursor(mProvinceCursor);
        }
    }

    @Override
    protected void onStop() {
        closeAllCursor();
        super.onStop();
    }

    /**
     * Cursors are closed before the default back handling cancels the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DEBUG) {
                Log.d(TAG, "press back key,so close all the cursor");
            }
            closeAllCursor();
        }
        return super.onKeyDown(keyCode, event);
    }
}
