/*
 * Shows album entries stored as "id|title" strings and adds a long-press edit mode for deleting
 * them. A long press sets mEditable, adds a spacer footer, shows the delete bar and redraws, so
 * getView shows a checkbox on each row; tapping a checkbox adds or removes that row's position in
 * mSelectSet. The delete button turns the selected positions into album ids, passes them to
 * SceneOperator.removeAlbum, and only if that succeeds removes the entries from the list and
 * leaves edit mode. The Back key also leaves edit mode.
 */
package pribevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import telvolia.kids_song.R;

import pribevan.component.scene.SceneOperator;
import pribevan.database.Scene;
import pribevan.widget.view.WYListView;

public class AlbumListView extends WYListView
{
	/**
	 * True only while in edit mode; set by a long press and cleared by a successful delete or by
	 * Back.
	 */
	public boolean mEditable = false;
	private BaseAdapter mAdapter;
	private ArrayList<String> mList;
	private LinearLayout mDeleteAlbumLayout;
	private ImageButton   mDeleteAlbum;
	private View          mFootView;
	/**
	 * Holds list positions, not album ids, and is replaced with an empty set each time edit mode
	 * starts, so earlier choices do not carry over.
	 */
	private HashSet<Integer> mSelectSet = new HashSet<Integer>();
	private Scene       mScene;
	public AlbumListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Call once, after the view sits in a RelativeLayout that holds the delete bar and button.
	 * Each list entry needs a numeric id before the bar and a title after it, or the split and
	 * Integer.valueOf calls throw.
	 */
	public void init( Scene s,ArrayList<String> list )
	{
		mList = list;
		mScene = s;
	    mAdapter = new BaseAdapter()
		{
			@Override
			public int getCount() 
			{
				return mList.size();
			}

			@Override
			public Object getItem(int arg0) 
			{
				return null;
			}

			@Override
			public long getItemId(int arg0) 
			{
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{
				// Every call inflates a new row instead of reusing convertView, so each checkbox
				// listener captures exactly this row's position.
				View view = LayoutInflater.from( getContext() ).inflate( R.layout.albumlistview_item, null );
				TextView mIDView = (TextView)view.findViewById(R.id.albumid);
				// The character class makes the bar literal; "12|Songs" splits into "12" and
				// "Songs".
				mIDView.setText( mList.get(position).split("[|]")[0] );
				
				TextView mTextView = (TextView)view.findViewById(R.id.title);
				mTextView.setText( mList.get(position).split("[|]")[1] );
				
				final CheckBox mCheckBox = (CheckBox)view.findViewById(R.id.albumcheckbox);
				mCheckBox.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The selection set, not the checkbox's own state, decides the new check
						// state, so the box and the set stay in step.
						if( mSelectSet.contains(position) )
						{
							mCheckBox.setChecked(false);
							mSelectSet.remove(position);
						}
						else
						{
							mCheckBox.setChecked(true);
							mSelectSet.add(position);
						}
					}
				});
				
				if( mEditable )
				{
					// 0 is VISIBLE; out of edit mode the box is INVISIBLE (4), which keeps its
					// space so the row layout does not shift between modes.
					mCheckBox.setVisibility( 0 );
					if( mSelectSet.contains(position) )
						mCheckBox.setChecked(true);
				}
				else         
				{
					// Rows rebuilt outside edit mode hide the footer and delete bar too.
					removeFooterView(mFootView);
				    mDeleteAlbumLayout.setVisibility(8);
					mCheckBox.setVisibility( 4 );
				}
				
				view.setOnKeyListener(new View.OnKeyListener() 
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) 
					{
						return false;
					}
				});

				return view;
			}	
		};
		
		// Both views come from the parent, so the parent must be a RelativeLayout or the cast
		// fails.
		mDeleteAlbumLayout = (LinearLayout)((RelativeLayout)getParent()).findViewById(R.id.deltealbumlayout);
		mDeleteAlbum = (ImageButton)((RelativeLayout)getParent()).findViewById(R.id.deltealbum);
		mDeleteAlbum.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Ids are read from the selected positions before anything is removed, while the
				// positions still match the list.
				ArrayList<Integer> mIDList = new ArrayList<Integer>();
				if( mSelectSet.size() > 0 )
				{
					Iterator<Integer> mIterator = mSelectSet.iterator();
					while( mIterator.hasNext() )
					{
						int selectedIndex = mIterator.next();
						String id = mList.get(selectedIndex).split("[|]")[0];
						mIDList.add( Integer.valueOf(id) );
					}
					
					SceneOperator mOperator = new SceneOperator();
					// The list and mode change only when removeAlbum returns true; on false the
					// selection and edit mode stay as they are.
					boolean b = mOperator.removeAlbum(mScene, mIDList);
					if( b )
					{
						for(int x = 0; x<mIDList.size(); x++) 
						{
							int idd = mIDList.get(x);
							for( int i = 0; i<mList.size(); i++ )
							{
								String id = mList.get(i).split("[|]")[0];
								if( idd == Integer.valueOf(id) )
								{
									mList.remove(i);
								}
							}
						}

						mEditable = false;
						removeFooterView(mFootView);
						mDeleteAlbumLayout.setVisibility(8);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		// The spacer is as tall as the delete button's image plus 20 px, for example 80 px for a
		// 60 px image, so the last rows can scroll clear of the delete bar.
		mFootView = new View( getContext() );
		mFootView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT,
				                                    mDeleteAlbum.getDrawable().getIntrinsicHeight()+20));
		// On older platform versions a list supports footers only if one was added before
		// setAdapter. Adding and then removing the spacer here allows the later add and remove
		// calls.
		addFooterView(mFootView);
		setAdapter( mAdapter );
		removeFooterView(mFootView);
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) 
			{
				// This position would be the footer spacer, and a click there does nothing.
				if( position == mList.size() )
				{
				}
			}
		});
		
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) 
			{
				// Returning false leaves the long press unconsumed, so the item click listener may
				// still run.
				if( !mEditable )
				{
					mSelectSet = new HashSet<Integer>();
					addFooterView(mFootView);
					mDeleteAlbumLayout.setVisibility(0);
					mEditable = true;
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// True once Back has been used to leave edit mode; this skips the default handling.
		boolean next = false;
		// Back only leaves edit mode and consumes the key. Otherwise the list handles the key as
		// usual.
		if( keyCode==KeyEvent.KEYCODE_BACK )
		{
			if( mEditable )
			{
				removeFooterView(mFootView);
				mDeleteAlbumLayout.setVisibility(8);
				mEditable = false;
				mAdapter.notifyDataSetChanged();
				next = true;
			}
		}
		return next || super.onKeyDown(keyCode, event);
	}
	
}
