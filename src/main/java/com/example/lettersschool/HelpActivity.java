/*
 * Shows a seven-page swipeable help guide in which each page is a fragment built from a drawable
 * and a string found by page number, plus a page counter and a close control. The activity puts
 * its package name and itself in static fields. The static fragment class uses them to resolve
 * resources and to finish the activity from its close listener.
 */
package com.example.lettersschool;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.midara.houroufouatachkil.R;

public class HelpActivity extends FragmentActivity {
	
  /**
   * Set in onCreate so that a page's close listener, which holds no reference to this activity,
   * can finish it.
   */
  static FragmentActivity theFA;
  static String thePackage;
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because the framework rejects window features requested
    // after content is set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Static because FirstFragment is a static nested class with no outer instance, yet it needs
    // the package to look up drawables.
    thePackage=this.getPackageName();
    setContentView(R.layout.help);
    theFA=this;
    ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
    viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared so the finished activity and its views are not kept in memory.
    theFA = null;
  }
  
  private class MyPagerAdapter extends FragmentPagerAdapter {
    public MyPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    @Override
    public int getCount() { 
      return 7;
    }
    @Override
    public Fragment getItem(int pos) {
      // Pages are 0-based here but resource names are 1-based, so pos 0 gives page1, helpText1 and
      // "Page 1/7".
      String theImage="page"+(pos+1);
      String theText=getString(getResources().getIdentifier("helpText"+(pos+1),"string", thePackage));
      String thePage="Page "+(pos+1)+"/"+getCount();
      return FirstFragment.newInstance(theImage,theText,thePage);
    }
  }
  
  public static class FirstFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.page1, container, false);
      TextView tv=(TextView)v.findViewById(R.id.helptext);
      ImageView iv=(ImageView)v.findViewById(R.id.helpimage);
      TextView helpClose=(TextView)v.findViewById(R.id.helpClose);
      TextView tvpageNumber=(TextView)v.findViewById(R.id.helppagenumber);
  	  iv.setImageResource(getResources().getIdentifier(getArguments().getString("TheImage"), "drawable", thePackage));
  	  tv.setText(getArguments().getString("TheText"));
  	  tvpageNumber.setText(getArguments().getString("ThePage"));
  	  helpClose.setText(" <<");
  	  helpClose.setBackgroundColor(Color.BLACK);
	  helpClose.setOnClickListener(new View.OnClickListener(){
		  public void onClick(View arg0) {
				 HelpActivity.theFA.finish();
			  }
		  });
      return v;
    }
    /**
     * The three strings travel in the arguments bundle, which the framework restores when it
     * recreates the fragment; constructor arguments would not survive that.
     */
    public static FirstFragment newInstance(String TheImage,String TheText,String ThePage) {
      FirstFragment fragment = new FirstFragment();
      Bundle args = new Bundle();
      args.putString("TheImage",TheImage);
      args.putString("TheText",TheText);
      args.putString("ThePage",ThePage);
      fragment.setArguments(args);
      return fragment;
    }
  }
}
