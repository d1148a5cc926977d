/*
 * Holds the bonus scenes from bonus/saichi. Unlike the core repository, it ignores story progress
 * and returns a random scene on each request.
 */
package eu.midefen.mutationen.app.model;

import java.util.Random;

public class SceneRepositorySaichiBonus extends SceneRepository {

	public SceneRepositorySaichiBonus() {
		add(Scene.prepareFromFileName("bonus/saichi/00_P5_C_Saichiapp_36.mp3", null));
		add(Scene.prepareFromFileName("bonus/saichi/00_P1_A_Saichiapp_11.mp3", null));
		add(Scene.prepareFromFileName("bonus/saichi/00_P5_C_Saichiapp_35.mp3", null));
		add(Scene.prepareFromFileName("bonus/saichi/00_P2_B_Saichiapp_21.mp3", null));
		add(Scene.prepareFromFileName("bonus/saichi/00_P5_C_Saichiapp_33.mp3", null));
		add(Scene.prepareFromFileName("bonus/saichi/00_P3_A_Saichiapp_26.mp3", null));
		add(Scene.prepareFromFileName("bonus/saichi/00_P2_A_Saichiapp_13.mp3", null));
	}

	// Bonus scenes are picked at random
	@Override
	public final Scene getNextScene(int storyProgress) {
		// A new Random picks an index from 0 to size minus one, which is 0 to 6 for the seven
		// scenes added above, so the same scene can come up twice in a row.
		return this.getScenes().get(new Random().nextInt(this.getScenes().size()));
	}
}
