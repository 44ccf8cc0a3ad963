/*
 * Supplies the library screen's pager with one page per Category value, each a MusicFragment built
 * from that category's label. Pages follow the activity's saved ordering: the text form of a pager
 * position is looked up in activity.lastSeqCategory, and the index found there picks the Category,
 * so the same position gives the same category for both the page content and its title.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment.MusicFragment;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.Category;

class LibraryPagerAdapter extends FragmentStatePagerAdapter
{

	final AudioLibraryActivity activity;

	public LibraryPagerAdapter(AudioLibraryActivity activity, FragmentManager fm)
	{
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return Category.values().length;
	}

	@Override
	public Fragment getItem(int i)
	{
		// For example, if "2" sits at index 0 of lastSeqCategory, page 2 shows
		// Category.values()[0]; getPageTitle uses the same lookup so titles match their pages.
		int finalPosition= activity.lastSeqCategory.indexOf(""+i);
		return MusicFragment.forCategory(Category.values()[finalPosition].getLabel());
	}
	@Override
	public CharSequence getPageTitle(int position) {
		int finalPosition= activity.lastSeqCategory.indexOf(""+position);
		return Category.values()[finalPosition].getLabel();
	}

}
