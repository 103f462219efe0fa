/*
 * Search screen: the search button URL-encodes the typed name into a query URL and opens
 * AuthorList with it as the dataUrl extra. A text watcher shows the clear button only while the
 * field has text, and the clear button empties the field.
 */
package com.misatia.zhicheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;

public class ZhichengSearch extends Activity {
	EditText zhicheng_search_name;
	Button zhicheng_button_name_clear;
     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhicheng_search);

		Button zhicheng_search_button=(Button)findViewById(R.id.zhicheng_search_button);
		zhicheng_search_button.setOnClickListener(new View.OnClickListener(){
			// Uses zhicheng_search_name although it is assigned later in onCreate; this works
			// because clicks arrive only after onCreate has returned.
			public void onClick(View v) {  
				Intent intent = new Intent();
				String zhicheng_search_name_txt="";
				try{ 
					// If encoding throws, the name parameter is sent empty.
					zhicheng_search_name_txt = URLEncoder.encode(zhicheng_search_name.getText().toString(), "utf-8"); 
				} catch (Exception e) {
				} 
				String dataUrl="http://www.craft-portal.example/?module=android_author_zhicheng_xml&aname="+zhicheng_search_name_txt;
				intent.putExtra("dataUrl", dataUrl);
				intent.setClass(ZhichengSearch.this, AuthorList.class);
				ZhichengSearch.this.startActivity(intent);
			}
		});
		
    	zhicheng_button_name_clear=(Button)findViewById(R.id.zhicheng_button_name_clear);
		zhicheng_search_name=(EditText)findViewById(R.id.zhicheng_search_name); 		
		TextWatcher zhicheng_search_nameTextWatcher=new TextWatcher(){
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		    }  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start,int count, int after) {  
		    }  
		    @Override  
		    public void afterTextChanged(Editable s) {    
		    	// Empty text hides the clear button and any text shows it; before the first edit
		    	// its visibility is whatever the layout sets.
		    	if (zhicheng_search_name.getText().toString()==null || zhicheng_search_name.getText().toString().equals("")){
		    		zhicheng_button_name_clear.setVisibility(View.INVISIBLE);
		    	}else{
		    		zhicheng_button_name_clear.setVisibility(View.VISIBLE);
		    	}
		    } 
		      
		};	
		zhicheng_search_name.addTextChangedListener(zhicheng_search_nameTextWatcher);
    	zhicheng_button_name_clear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {      	 
				// Setting empty text fires afterTextChanged, which then hides this button.
				zhicheng_search_name.setText("");
			}
   	
	    });		
	}
}
