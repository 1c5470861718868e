/*
 * Binds a ListView to a CompositePresenterListAdapter and keeps a parallel list of SectionInfo
 * records, each pairing a section adapter with an optional click listener. Clicks and long clicks
 * are mapped from the flat position to the owning section and its local position before they reach
 * that section's listener. The scroll listener forwards to an optional external listener and asks
 * the FetchMoreHandler for more data when the end of the list is visible. The sections list must
 * keep the same order as the adapter's, because the position mapping assumes it.
 */
package com.dradelio.libdroid.widget.listview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradelio.libdroid.presenter.ItemPresenter;

import java.util.ArrayList;

public final class ListViewController {
	
	private final ListView lstView;
	private final ArrayList<SectionInfo> sections = new ArrayList<SectionInfo>();
	
	private final CompositePresenterListAdapter adapter = new CompositePresenterListAdapter();
	
	private AbsListView.OnScrollListener onScrollListener;
	private FetchMoreHandler fetchMoreHandler;
	
	public interface FetchMoreHandler {
		
		void onFetchMore(int position);
		
	}
	

	public ListViewController(View listView) {
		this.lstView = (ListView) listView;
		// activate installs the adapter and all three listeners. Calling it again replaces them on
		// the same ListView.
		activate();
	}


	public void activate() {
		lstView.setAdapter(adapter);
		
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				SectionInfo sectionInfo = getSectionInfo(position);
				
				// The row is invalidated before the section check, so it redraws even when no
				// handler runs.
				if (view != null) view.invalidate();
				if (sectionInfo == null || sectionInfo.handler == null) {
					return;
				}
				
				// The handler gets a section-local position. If the first section has 3 rows, flat
				// position 4 reaches the second section's handler as 1.
				sectionInfo.handler.onItemClick(listView, view, position - getSectionOffset(sectionInfo), id);
			}
		});
		
		lstView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				SectionInfo sectionInfo = getSectionInfo(position);
				
				if (view != null) view.invalidate();
				if (sectionInfo == null || sectionInfo.handler == null) {
					return false;
				}
				
				sectionInfo.handler.onItemLongClick(adapterView, view, position - getSectionOffset(sectionInfo), id);
				// Reports the long press as consumed, whatever the section handler returned.
				return true;
			}
		});
		
		lstView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView lstView, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(lstView, scrollState);
				}
			}

			public void onScroll(AbsListView lstView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(lstView, firstVisibleItem, visibleItemCount, totalItemCount);
				}

				// Fires when a handler is set, no section is loading, some section has items, and
				// the last visible row reaches the total. For example, first 10 plus visible 5
				// against total 15 fires. The combined real-item count is passed as the next
				// position. The isLoading check is the only thing that stops repeated calls while
				// the end stays visible.
				if (fetchMoreHandler != null && !adapter.isLoading() && adapter.hasItems() && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					fetchMoreHandler.onFetchMore(adapter.getItemCount());
				}
			}
		});
	}
	
	
	public ListView getLstView() {
		return lstView;
	}
	
	public AbsListView.OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}
	
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	public FetchMoreHandler getFetchMoreHandler() {
		return fetchMoreHandler;
	}
	
	public void setFetchMoreHandler(FetchMoreHandler fetchMoreHandler) {
		this.fetchMoreHandler = fetchMoreHandler;
	}
    
    
    public <T extends ItemPresenter> void addSection(PresenterListAdapter<T> list) {
		addSection(list, null);
	}
    
    public <T extends ItemPresenter> void addSection(PresenterListAdapter<T> list, PresenterListClickListener<T> clickHandler) {
    	SectionInfo<T> sectionInfo = new SectionInfo<T>();
    	sectionInfo.list = list;
    	sectionInfo.handler = clickHandler;
    	adapter.addSection(list);
    	sections.add(sectionInfo);
    	// Each call overwrites the setting, so footer dividers follow only the most recently added
    	// section's footer.
    	lstView.setFooterDividersEnabled(list.getFooter() == null);
    }
    
    public <T extends ItemPresenter> void removeSection(PresenterListAdapter<T> list) {
		SectionInfo sectionInfo = null;
		for (SectionInfo info : sections) {
			// Matches by identity, so an adapter that was never added leaves both lists untouched.
			if (info.list == list) {
				sectionInfo = info;
				break;
			}
		}
		
		if (sectionInfo != null) {
			sections.remove(sectionInfo);
			adapter.removeSection(list);
		}
	}
    
    public void removeAllSections() {
        sections.clear();
        adapter.removeAllSections();
    }
    
    public void refreshSections() {
        adapter.refresh();
    }
    
    public int getItemCount() {
    	return adapter.getItemCount();
    }
    
    /**
     * Returns the section that holds the row, with or without a handler, so a click on a section
     * without one stops there.
     */
    private SectionInfo getSectionInfo(int pos) {
		for (SectionInfo info : sections) {
			int count = info.list.getCount();
			
			if (count > pos) return info;
			
			pos -= count;
		}
		
		return null;
	}
    
    /**
     * Sums the row counts of the sections before the given one. For a section not in the list, it
     * returns the total of all sections.
     */
    private int getSectionOffset(SectionInfo sectionInfo) {
		int result = 0;
		for (SectionInfo info : sections) {
			if (info == sectionInfo) break;
			
			result += info.list.getCount();
		}
		
		return result;
	}
    
    
    /**
     * Mutable record for one section. handler stays null when the section was added without a
     * listener.
     */
    private static final class SectionInfo<T extends ItemPresenter> {
    	
    	public PresenterListAdapter<T> list;
    	public PresenterListClickListener<T> handler;
    	
    }

}
