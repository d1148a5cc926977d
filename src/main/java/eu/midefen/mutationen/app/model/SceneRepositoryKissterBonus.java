/*
 * Bonus pool in which every scene has progress 0, so story position plays no part in selection.
 * Requests draw a random scene and leave it in the pool, so the same scene can be returned again.
 */
package eu.midefen.mutationen.app.model;

import java.util.Random;

public final class SceneRepositoryKissterBonus extends SceneRepository
{
	public SceneRepositoryKissterBonus()
	{
		// All numbers are 00, so the ordering check in add always passes and the list order has no
		// effect on selection.
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_22.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_23.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_24.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_25.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_26.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_27.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_28.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_29.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_30.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_31.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_32.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_33.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_34.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_35.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_36.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_37.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_38.mp3", null));
		add(Scene.prepareFromFileName("bonus/kisster/00_P5_C_Kisster_39.mp3", null));
	}
	
	@Override
	public Scene getNextScene(int progress)
	{
		// Ignores progress and draws uniformly with a fresh Random each call. If remove ever
		// emptied the list, nextInt(0) would throw IllegalArgumentException.
		return getScenes().get(new Random().nextInt(getScenes().size()));
	}
}
