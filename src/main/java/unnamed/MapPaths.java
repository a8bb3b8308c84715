/*
 * Holds the ordered table of map resource paths.
 */
package unnamed;

public final class MapPaths {
    /**
     * Each map lists its L0 and L1 layer files, where it has them, before its Info file. Levels
     * 03, 05, 06, 08, 13, 14, 17, 18 and 19 list only Info, so every index depends on this order.
     */
    public static final String[] mapFiles = {"/DevMapL0.MAP", "/DevMapL1.MAP", "/DevMapInfo.MAP", "/Level01L0.MAP", "/Level01L1.MAP", "/Level01Info.MAP", "/Level02L0.MAP", "/Level02L1.MAP", "/Level02Info.MAP", "/Level03Info.MAP", "/Level04L0.MAP", "/Level04L1.MAP", "/Level04Info.MAP", "/Level05Info.MAP", "/Level06Info.MAP", "/Level07L0.MAP", "/Level07L1.MAP", "/Level07Info.MAP", "/Level08Info.MAP", "/Level09L0.MAP", "/Level09L1.MAP", "/Level09Info.MAP", "/Level10L0.MAP", "/Level10L1.MAP", "/Level10Info.MAP", "/Level11L0.MAP", "/Level11L1.MAP", "/Level11Info.MAP", "/Level12L0.MAP", "/Level12L1.MAP", "/Level12Info.MAP", "/Level13Info.MAP", "/Level14Info.MAP", "/Level15L0.MAP", "/Level15L1.MAP", "/Level15Info.MAP", "/Level16L0.MAP", "/Level16L1.MAP", "/Level16Info.MAP", "/Level17Info.MAP", "/Level18Info.MAP", "/Level19Info.MAP", "/Level20L0.MAP", "/Level20L1.MAP", "/Level20Info.MAP", ""};
}
