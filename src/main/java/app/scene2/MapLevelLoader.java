package app.scene2;

import app.rpg2.util.ResourceLoader;

import java.io.DataInputStream;

/**
 * 加载地图等级配置
 */
public final class MapLevelLoader{

    public static int[] levelValues;
    public static MapLevelInfo[] levelInfos;

    /**
     * The file holds an int count, then that many signed bytes (values -128..127), then an int
     * count of entries (int id, UTF name, int unit). On any error the stack trace is printed and
     * the arrays may be left null or partly filled.
     */
    public static void load() {
        try (DataInputStream is = ResourceLoader.openStream("/rpg/def/MapLv.bin")) {
            levelValues=new int[is.readInt()];
            for (int i = 0; i < levelValues.length; i++) {
                levelValues[i]=is.readByte();
            }
            levelInfos=new MapLevelInfo[is.readInt()];
            for (int i = 0; i < levelInfos.length; i++) {
                MapLevelInfo info=new MapLevelInfo();
                info.id=is.readInt();
                info.name=is.readUTF();
                info.unit=is.readInt();
                levelInfos[i]=info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
