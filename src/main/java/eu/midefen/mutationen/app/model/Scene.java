/*
 * Immutable audio scene whose name and story progress both come from its file path. The progress
 * number orders scenes in repositories and decides when they play.
 */
package eu.midefen.mutationen.app.model;

public class Scene
{
	private final String _name;
	private final int _progress;
	private final String _filename;
	private final String _preferredLocation;
	
	public final String getName()
	{
		return _name;
	}
	
	@Override
	public final String toString()
	{
		return getName();
	}
	
	public Scene(String name, int progress, String filename, String preferredLocation)
	{
		_name = name;
		_progress = progress;
		_filename = filename;
		_preferredLocation = preferredLocation;
	}
	
	public final boolean isStoryProgressing()
	{
		return _progress > 0;
	}
	
	public final int getStoryProgress()
	{
		return _progress;
	}
	
	protected static Scene prepareFromFileName(String filename, String preferredLocation)
	{
		// Drops every leading directory segment, e.g. core/eva/05_P0_B_Memoeva_1.mp3 becomes
		// 05_P0_B_Memoeva_1.mp3.
		final String name = filename.replaceAll("^(\\S+/)*", "");
		// Cuts from the first underscore, then strips directories, so the example gives 05 and
		// parses to 5. A name without leading digits throws NumberFormatException.
		final int progress = Integer.parseInt(filename.replaceAll("_.*", "").replaceAll("^(\\S+/)*", ""));
		
		return new Scene(name, progress, filename, preferredLocation);
	}
	
	public final String getPreferredLocation()
	{
		return _preferredLocation;
	}
	
	public final String getFilename()
	{
		return _filename;
	}
}
