/*
 * Main story track for a second line, mixing scenes from two folders into one list ordered by
 * leading number, with no location ties. Requests use the base default rule, handing out and
 * removing the first scene strictly ahead of the current progress.
 */
package eu.midefen.mutationen.app.model;

public class SceneRepositoryKisster extends SceneRepository
{
	public SceneRepositoryKisster()
	{
		// The leading number alone sets order and progress; the trailing number is ignored, so
		// Kisster_39 at 09 precedes Kisster_31 at 19.
		add(Scene.prepareFromFileName("core/kisster/03_P0_A_kisster_1.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/06_P0_B_Memokai_1.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/09_P5_C_Kisster_39.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/12_P0_A_Chat_1.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/16_P1_A_kisster_5.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/19_P5_C_Kisster_31.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/22_P1_B_kisster_4.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/25_P1_B_Chat_2.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/28_P1_B_Memokai_3.mp3", null));
		// Scenes from the second folder must sit in the same ascending sequence, or add throws
		// IllegalArgumentException.
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/31_P2_A_Zwischen_2.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/32_P5_C_Kisster_30.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/35_P1_B_Chat_3.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/38_P5_C_Kisster_33.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/41_P1_A_Kisster_3.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/45_P2_A_kisster_6.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/48_P4_B_Memokai_5.mp3", null));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/50_P4_B_Blogwonkio_4.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/51_P2_A_kisster_7.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/54_P2_C_Chat_4.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/57_P2_A_kisster_8.mp3", null));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/60_P3_A_Saichiapp_22.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/61_P5_C_Kisster_26.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/64_P3_A_kisster_10.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/67_P5_C_kisster_15.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/70_P3_B_Chat_5.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/74_P4_A_kisster_11.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/77_P5_C_kisster_18.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/80_P4_A_Kisster_12.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/83_P4_A_Kisster_13.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/86_P5_C_Kisster_14.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/90_P5_C_Kisster_16.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/93_P5_C_Kisster_19.mp3", null));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/94_P4_A_Saichiapp_29.mp3", null));
		add(Scene.prepareFromFileName("core/saichi-vs-kisster/95_P5_C_Zwischen_3.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/96_P5_C_Kisster_20.mp3", null));
		add(Scene.prepareFromFileName("core/kisster/99_P5_C_Kisster_21.mp3", null));
	}

	@Override
	public final Scene getNextScene(int progress)
	{
		// E.g. progress 0 yields the scene at 03, progress 31 yields the scene at 32, and progress
		// 99 or higher yields null.
		return getNextSceneDefault(progress);
	}

}
