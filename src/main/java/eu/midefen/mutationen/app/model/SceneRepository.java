/*
 * Ordered pool of scenes that are consumed as they are handed out. Subclasses fill it through add
 * in their constructors and define getNextScene(int). A location match takes priority, and
 * otherwise the subclass strategy picks a scene.
 */
package eu.midefen.mutationen.app.model;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public abstract class SceneRepository
{
	private final Vector<Scene> _scenes = new Vector<Scene>();
	/**
	 * Progress of the most recently added scene. It is not lowered by remove.
	 */
	private int _lastStoryProgress = 0;

	protected final List<Scene> getScenes()
	{
		return Collections.unmodifiableList(_scenes);
	}

	public final void add(Scene scene)
	{
		// Equal progress is accepted, so only a strictly smaller value breaks the required
		// non-decreasing order.
		if (scene.getStoryProgress() < _lastStoryProgress)
			throw new IllegalArgumentException("Scenes must be ordered by story progress!");
		_scenes.add(scene);
		_lastStoryProgress = scene.getStoryProgress();
	}

	public final void remove(Scene scene)
	{
		_scenes.remove(scene);
	}

	public final Scene getNextScene(int storyProgress, String forLocation)
	{
		if (forLocation != null)
		{
			for (Scene scene : _scenes)
			{
				if (scene.getPreferredLocation() != null && scene.getPreferredLocation().equals(forLocation))
				{
					// Returning right after removal keeps the loop from iterating over the changed
					// list. A location match ignores story progress.
					_scenes.remove(scene);
					return scene;
				}
			}
		}
		return getNextScene(storyProgress);
	}

	public final Scene getNextSceneDefault(int storyProgress)
	{
		Scene nextScene = null;
		for (Scene scene : _scenes)
		{
			// Picks the first scene in list order with progress strictly greater than the
			// argument, skipping scenes that have a preferred location. Returns null when none
			// qualifies.
			if (scene.getStoryProgress() > storyProgress && scene.getPreferredLocation() == null)
			{
				nextScene = scene;
				break;
			}
		}

		if (nextScene != null)
		{
			_scenes.remove(nextScene);
		}
		
		return nextScene;
	}
	
	public abstract Scene getNextScene(int storyProgress);
	
}
