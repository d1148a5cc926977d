/*
 * Builds the fixed list of scenes for one storyline from audio files under core/saichi and
 * core/saichi-vs-kisster, then picks what plays next using the base class's default rule. The
 * constructor fills the repository once through add calls. getNextScene passes the story progress
 * straight to getNextSceneDefault, so the sequence is set only by the order of the add calls
 * below.
 */
package eu.midefen.mutationen.app.model;

public class SceneRepositorySaichi extends SceneRepository {

	/**
	 * Because the scenes are listed in story order, moving, inserting or deleting a call shifts
	 * the position of every scene after it.
	 */
	public SceneRepositorySaichi() {
		
		// Scenes in story order
		
		add(Scene.prepareFromFileName("core/saichi/03_P0_A_Saichiapp_1.mp3", "start"));
		
		// intro
		
		add(Scene.prepareFromFileName("core/saichi/06_P0_A_Saichiapp_2.mp3", "studiencenter"));
		// Most scenes pass null as the second argument. Only a few pass a string such as
		// "studiencenter" or "friedhof", and how that value is used is up to
		// Scene.prepareFromFileName.
		add(Scene.prepareFromFileName("core/saichi/10_P0_A_Saichiapp_3.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/13_P0_A_Saichiapp_4_gekuerzt.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/17_P0_A_Saichiapp_5.mp3", null));

		add(Scene.prepareFromFileName("core/saichi/20_P0_A_Saichiapp_6.mp3", null));

		add(Scene.prepareFromFileName("core/saichi/24_P0_A_Saichiapp_7.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/27_P1_A_Saichiapp_8.mp3", "studiencenter2"));
		add(Scene.prepareFromFileName("core/saichi/30_P1_A_Saichiapp_9.mp3", null));
		// Scenes from core/saichi-vs-kisster are placed inside this sequence at their point in the
		// story, so the folder a file sits in does not decide its order.
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/31_P2_A_Zwischen_2.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/34_P1_A-Saichiapp_10.mp3", "friedhof"));
		add(Scene.prepareFromFileName("core/saichi/37_P1_A_Zwischen_1_gekuerzt.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/41_P1_A_Saichiapp_12.mp3", "friedhof2"));
		add(Scene.prepareFromFileName("core/saichi/44_P2_A_Saichiapp_14.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/48_P2_A_Saichiapp_15.mp3", null));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/50_P4_B_Blogwonkio_4.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/51_P2_B_Saichiapp_16.mp3", "studiencenter3"));
		add(Scene.prepareFromFileName("core/saichi/55_P2_B_Saichiapp_17.mp3", null));
		
		add(Scene.prepareFromFileName("core/saichi/58_P2_A_Saichiapp_20.mp3", null));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/60_P3_A_Saichiapp_22.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/61_P2_B_Saichiapp_19.mp3", null));
		
		add(Scene.prepareFromFileName("core/saichi/65_P3_B_Saichiapp_24.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/68_P3_A_Saichiapp_28.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/72_P3_A_Saichiapp_27.mp3", "besuchervilla"));
		add(Scene.prepareFromFileName("core/saichi/75_P5_C_Saichiapp_32.mp3", null));

		add(Scene.prepareFromFileName("core/saichi/79_P5_C_Saichiapp_39.mp3", null));

		add(Scene.prepareFromFileName("core/saichi/82_P5_B_Saichiapp_34.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/86_P5_C_Saichiapp_37.mp3", "friedhof3"));
		
		add(Scene.prepareFromFileName("core/saichi/89_P3_A_Saichiapp_25.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/92_P5_C_Saichiapp_38.mp3", "forschungszentrum"));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/94_P4_A_Saichiapp_29.mp3", null));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/95_P5_C_Zwischen_3.mp3", null));
		add(Scene.prepareFromFileName("core/saichi/96_P5_C_Saichiapp_40.mp3", null));
		
		// The last scene passes "end" as its second argument, so any scene added after this call
		// would sit past it in the list.
		add(Scene.prepareFromFileName("core/saichi/99_P4_A_Saichiapp_30.mp3", "end"));
	}

	@Override
	public final Scene getNextScene(int storyProgress) {
		return getNextSceneDefault(storyProgress);
	}
	
}
