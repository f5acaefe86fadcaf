package info.yangi.xabar.adapters;

/**
 * Receives the id of the news item whose cell was clicked.
 */
public interface TripleNewsListAdapter$OnSingleItemClick{
    public void onItemClick(int newsId);
}
