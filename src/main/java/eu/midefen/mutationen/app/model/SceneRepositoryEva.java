/*
 * Main story track: scenes are added in ascending progress order, none of them tied to a location.
 * Each request hands out and removes the earliest scene ahead of the current progress, so scenes
 * at or behind it are skipped but stay in the pool.
 */
package eu.midefen.mutationen.app.model;

public class SceneRepositoryEva extends SceneRepository
{
	public SceneRepositoryEva()
	{

		// Constructor order must stay ascending by the leading number, or add throws
		// IllegalArgumentException.
		add(Scene.prepareFromFileName("core/eva/05_P0_B_Memoeva_1.mp3", null));
		
		add(Scene.prepareFromFileName("core/eva/11_P0_B_Blog_1.mp3", null));
		
		add(Scene.prepareFromFileName("core/eva/16_P1_B_Blog_2.mp3", null));
		
		add(Scene.prepareFromFileName("core/eva/22_P1_B_Blog_3.mp3", null));
		add(Scene.prepareFromFileName("core/eva/27_P0_B_Memoeva_2.mp3", null));
		add(Scene.prepareFromFileName("core/eva/33_P1_B_Blog_5.mp3", null));
		add(Scene.prepareFromFileName("core/eva/38_P1_B_Memoeva_4.mp3", null));
		add(Scene.prepareFromFileName("core/eva/44_P4_B_Blog_13.mp3", null));
		add(Scene.prepareFromFileName("core/eva/49_P1_A_Memoeva_5.mp3", null));
		add(Scene.prepareFromFileName("core/eva/55_P1_A_Blog_8.mp3", null));
		add(Scene.prepareFromFileName("core/eva/61_P3_A_Cast_4.mp3", null));
		add(Scene.prepareFromFileName("core/eva/66_P3_B_Memoeva_10.mp3", null));
		add(Scene.prepareFromFileName("core/eva/72_P3_B_Memoeva_11.mp3", null));
		add(Scene.prepareFromFileName("core/eva/77_P4_A_Blog_12.mp3", null));
		add(Scene.prepareFromFileName("core/eva/83_P4_A_Cast_7.mp3", null));
		add(Scene.prepareFromFileName("core/eva/88_P4_B_Memoeva_12.mp3", null));
		add(Scene.prepareFromFileName("core/eva/94_P5_C_Chat_6.mp3", null));
		add(Scene.prepareFromFileName("core/eva/99_P5_A_Memokai_6.mp3", null));
	}
	
	@Override
	public final Scene getNextScene(int progress)
	{
		// E.g. progress 5 yields the scene numbered 11, progress 10 yields 11 as well, and
		// progress 99 or higher yields null.
		return getNextSceneDefault(progress);
	}
}
