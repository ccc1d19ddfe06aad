import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class V {

  /*
   * Reads the AutoQuest log file, tallies the level each quest was beaten on
   * per monster cat, boss monster type and monster type, and prints the
   * averages to the given stream.
   */
  public static void parseAutoQuestFile(PrintStream ps) {
    byte[] buffer = Main.readFile(Q.gs.mAutoQuestLogPath);
    // A file that cannot be read prints nothing.
    if (buffer == null)
      return;

    String s = new String(buffer);
    String[] lines = s.split("\n");
    int iLine = 0;
    String line = "";
    Vector<MonsterCat> catList = Q.gm.mMonsterCatList;
    int[] catBeatLevelTotals = new int[catList.size()];
    int[] catBeatLevelCounts = new int[catList.size()];
    int[] bossBeatLevelTotals = new int[Q.gm.mMonsterTypes.size()];
    int[] bossBeatLevelCounts = new int[Q.gm.mMonsterTypes.size()];
    int[] typeBeatLevelTotals = new int[Q.gm.mMonsterTypes.size()];
    int[] typeBeatLevelCounts = new int[Q.gm.mMonsterTypes.size()];
    try {
      int unitFaction = -1;
      for (; iLine < lines.length; iLine++) {
        line = lines[iLine];
        // Without this, files with CRLF line endings would match nothing, because matches() must
        // cover the whole line.
        while (line.endsWith("\r"))
          line = line.substring(0, line.length() - 1);
        Pattern p = Pattern.compile("Quest: ([a-zA-Z ]+)", Pattern.DOTALL);
        Matcher matcher = p.matcher(line);
        if (matcher.matches()) {
          String questCatOrBossName = matcher.group(1);
          Vector<MonsterType> monsterTypeList = new Vector<MonsterType>();
          // Monster lines are gathered until a beat-level line appears. Lines matching neither
          // pattern, including a later Quest line, are skipped.
          for (iLine++; iLine < lines.length; iLine++) {
            line = lines[iLine];
            while (line.endsWith("\r"))
              line = line.substring(0, line.length() - 1);

            p = Pattern.compile("  Monster: ([a-zA-Z ]+) Loc: [0-9]+, [0-9]+", Pattern.DOTALL);
            matcher = p.matcher(line);
            if (matcher.matches()) {
              String monsterTypeName = matcher.group(1);
              MonsterType monsterTypeFound = Q.gm.findMonsterTypeByName(monsterTypeName);
              if (monsterTypeFound == null)
                System.out.println("AutoQuest log parse failed to find monster type name in game mod: "
                    + monsterTypeName);
              else {
                monsterTypeList.add(monsterTypeFound);
              }
            } else {
              p = Pattern.compile("  Quest Beat On Level: ([0-9]+)", Pattern.DOTALL);
              matcher = p.matcher(line);
              if (matcher.matches()) {
                int levelBeatOn = Integer.parseInt(matcher.group(1));
                // A name that matches a monster type counts as a boss quest, and the cat list is
                // searched only when no type matches, so a name found in both is never tallied as
                // a cat.
                MonsterType bossMonsterType = Q.gm.findMonsterTypeByName(questCatOrBossName);
                MonsterCat monsterCat = null;
                if (bossMonsterType == null)
                  monsterCat = Q.gm.findMonsterCatByName(questCatOrBossName);
                if (monsterCat == null && bossMonsterType == null) {
                  System.out.println("AutoQuest log parse failed to find boss monster type or monster cat name in game mod: "
                      + questCatOrBossName);
                  // An unknown quest name drops the whole block, so its monsters are not tallied
                  // either. Parsing resumes at the line after the beat level.
                  break;
                }
                if (bossMonsterType != null) {
                  bossBeatLevelTotals[Q.gm.mMonsterTypes.indexOf(bossMonsterType)] += levelBeatOn;
                  bossBeatLevelCounts[Q.gm.mMonsterTypes.indexOf(bossMonsterType)]++;
                } else {
                  catBeatLevelTotals[catList.indexOf(monsterCat)] += levelBeatOn;
                  catBeatLevelCounts[catList.indexOf(monsterCat)]++;
                }
                // A type listed twice in one quest is counted twice.
                for (MonsterType monsterType : monsterTypeList) {
                  typeBeatLevelTotals[Q.gm.mMonsterTypes.indexOf(monsterType)] += levelBeatOn;
                  typeBeatLevelCounts[Q.gm.mMonsterTypes.indexOf(monsterType)]++;
                }
                break;
              }
            }
          }
        }
      }

      ps.println("\nMonster Cat Level Beat On:");
      for (int iCat = 0; iCat < catList.size(); iCat++) {
        MonsterCat oCat = catList.get(iCat);
        // Zero counts are skipped, which avoids printing NaN.
        if (catBeatLevelCounts[iCat] > 0) {
          // For example, levels 3, 4 and 5 give 12 / 3 = 4.00.
          double levelBeatOn = (double) catBeatLevelTotals[iCat] / (double) catBeatLevelCounts[iCat];
          ps.println("  " + oCat.mName + ": " + Q.toHundredths(levelBeatOn));
        }
      }

      ps.println("\nBoss Monster Level Beat On:");
      for (int iType = 0; iType < Q.gm.mMonsterTypes.size(); iType++) {
        MonsterType oType = Q.gm.mMonsterTypes.get(iType);
        if (bossBeatLevelCounts[iType] > 0) {
          double levelBeatOn = (double) bossBeatLevelTotals[iType]
              / (double) bossBeatLevelCounts[iType];
          ps.println("  " + oType.mName + ": " + Q.toHundredths(levelBeatOn));
        }
      }

      ps.println("\nMonster Type Level Beat On:");
      for (int iType = 0; iType < Q.gm.mMonsterTypes.size(); iType++) {
        MonsterType oType = Q.gm.mMonsterTypes.get(iType);
        if (typeBeatLevelCounts[iType] > 0) {
          double levelBeatOn = (double) typeBeatLevelTotals[iType]
              / (double) typeBeatLevelCounts[iType];
          ps.println("  " + oType.mName + ": " + Q.toHundredths(levelBeatOn));
        }
      }
    } catch (NumberFormatException exc) {
      // The regex only admits digits, so this is reached when a level overflows int. iLine is
      // zero-based, and no averages are printed.
      System.out.println("exception at line " + iLine + ": " + line);
      exc.printStackTrace();
    }
  }

}
