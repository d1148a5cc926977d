/*
 * Bonus pool that hands out scenes lying slightly behind the current story progress. Scenes come
 * from several folders, merged into one list ordered by their leading number, and none has a
 * preferred location. Each scene is removed once returned, so every bonus plays at most once.
 */
package eu.midefen.mutationen.app.model;

public class SceneRepositoryEvaBonus extends SceneRepository
{
	/**
	 * Width of the look-back window: a scene qualifies if its progress is at most this far below
	 * the current progress and not above it.
	 */
	private static final int STORY_PROGRESS_BONUS_MAX_PAST = 10;

	public SceneRepositoryEvaBonus()
	{
		add(Scene.prepareFromFileName("bonus/eva/tweet/02_P0_B_Tweet_1.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/04_P0_B_Tweet_2.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/06_P0_B_Tweet_3.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/08_P0_B_Tweet_4.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/10_P0_B_Tweet_5.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/12_P0_B_Tweet_6.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/14_P0_B_Tweet_7.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/16_P0_B_Tweet_8.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/18_P0_B_Tweet_9.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/20_P1_B_Tweet_10.mp3", null));
		// Same progress as the tweet before it; add accepts equal values, and the list order
		// decides which of the two is offered first.
		add(Scene.prepareFromFileName("bonus/eva/blogsonja/20_P1_B_Blogsonja_1.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/22_P1_B_Tweet_11.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/22_P1_A_Wonkio_1.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/blogsonja/23_P2_A_Blogsonja_3.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/24_P1_B_Tweet_12.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/26_P1_B_Tweet_13.mp3", null));
		// Names without the P-prefix parts still start with digits, so this parses to progress 30.
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/30_evawonkio_1.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/40_evawonkio_5.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/blogsonja/40_P2_B_Blogsonja_2.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/53_evawonkio_6.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/blogsonja/60_P2_B_Blogsonja_4.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/60_P3_B_Tweet_14.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/62_P3_B_Tweet_15.mp3", null));

		// Placed between 62 and 64 because add requires non-decreasing progress regardless of
		// folder or filename suffix.
		add(Scene.prepareFromFileName("bonus/eva/tweet/63_P4_B_Tweet_21.mp3", null));

		add(Scene.prepareFromFileName("bonus/eva/tweet/64_P3_B_Tweet_16.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/64_P3_A_Blogwonkio_2.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/66_P3_B_Tweet_17.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/68_P3_B_Tweet_18.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/70_P3_B_Tweet_19.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/tweet/72_P3_A_Tweet_20.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/80_evawonkio_2.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/blogsonja/80_P5_B_Blogsonja_5.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/84_evawonkio_3.mp3", null));
		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/88_evawonkio_4.mp3", null));

		add(Scene.prepareFromFileName("bonus/eva/evabonuslevel/90_P4_B_Blogwonkio_3.mp3", null));
	}

	@Override
	public final Scene getNextScene(int progress)
	{
		Scene nextScene = null;
		// getScenes is a read-only view of the live list, so remove changes what it shows. The
		// break right after removal stops iteration over the changed list.
		for (Scene scene : getScenes())
		{
			// Window is inclusive at both ends, e.g. progress 25 accepts 15 to 25, and the first
			// match in list order is the scene numbered 16. Scenes ahead of the progress never
			// qualify.
			if (scene.getStoryProgress() >= progress - STORY_PROGRESS_BONUS_MAX_PAST && scene.getStoryProgress() <= progress)
			{
				nextScene = scene;
				remove(scene);
				break;
			}
		}

		// Null when no unused scene falls in the window, e.g. progress 50 finds nothing between 40
		// and 50 once the two scenes at 40 are used.
		return nextScene;
	}
}
