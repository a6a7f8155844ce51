/*
 * Maps numeric user ranks to Android drawable resource IDs for badge images, with 0 meaning no
 * image. Each method is a static lookup over threshold bands tested from low to high. Some bands
 * pick a "gg" or "mm" image by comparing sGender with the literal "男" (and, for popedom, also
 * "女").
 */
package com.Zalveren.Tiao58;

public class Level
{
  /**
   * Returns the drawable for a popedom level. Band order matters, because each else-if only
   * applies once every lower bound above it has failed.
   */
  public static int GetPopedomLevel(int nPopedomLevel, String sGender)
  {
    int nPopedom = 0;
    // Any level of 10 or below, including zero and negatives, returns 0. Levels 11 to 14 give
    // level_11 and 15 to 29 give level_15, without reading sGender.
    if ((nPopedomLevel < 1) || (nPopedomLevel <= 10))
    {
      return nPopedom;
    }
    if (nPopedomLevel < 15)
    {
      nPopedom = R.drawable.level_11;
    }
    else if (nPopedomLevel < 30)
    {
      nPopedom = R.drawable.level_15;
    }
    else if ((nPopedomLevel == 30) && (sGender.equals("男")))
    {
      nPopedom = R.drawable.level_30gg;
    }
    else if ((nPopedomLevel == 30) && (sGender.equals("女")))
    {
      nPopedom = R.drawable.level_30mm;
    }
    else if ((nPopedomLevel == 31) && (sGender.equals("男")))
    {
      nPopedom = R.drawable.level_31gg;
    }
    else if ((nPopedomLevel == 31) && (sGender.equals("女")))
    {
      nPopedom = R.drawable.level_31mm;
    }
    else if ((nPopedomLevel == 32) && (sGender.equals("男")))
    {
      nPopedom = R.drawable.level_32gg;
    }
    else if ((nPopedomLevel == 32) && (sGender.equals("女")))
    {
      nPopedom = R.drawable.level_32mm;
    }
    else if ((nPopedomLevel < 35) && (sGender.equals("男")))
    {
      nPopedom = R.drawable.level_33gg;
    }
    else if ((nPopedomLevel < 35) && (sGender.equals("女")))
    {
      nPopedom = R.drawable.level_33mm;
    }
    else if (nPopedomLevel == 35)
    {
      nPopedom = R.drawable.level_35;
    }
    else if (nPopedomLevel < 130)
    {
      nPopedom = R.drawable.level_36;
    }
    else
    {
      nPopedom = R.drawable.level_130;
    }
    return nPopedom;
  }

  /**
   * Picks the frog image in bands of 20 (0-19, 20-39, up to 100 and above). For example, frog
   * level 45 with manager level 10 gives frog_40, and negative frog levels land in the first band.
   */
  public static int GetFrogLevel(int nFrogLevel, int nManagerLevel, String sGender)
  {
    int nLevel = 0;

    // A manager level of 90 or more, the vice-leader and leader ranks in GetManagerLevel, gives
    // R.drawable.none whatever the frog level, without reading sGender.
    if (nManagerLevel < 90)
    {
      if (nFrogLevel < 20)
      {
        // Any non-null gender other than "男" gets the mm image; a null sGender throws.
        if (sGender.equals("男"))
          nLevel = R.drawable.frog_0_gg;
        else
          nLevel = R.drawable.frog_0_mm;
      }
      else if (nFrogLevel < 40)
      {
        if (sGender.equals("男"))
          nLevel = R.drawable.frog_20_gg;
        else
          nLevel = R.drawable.frog_20_mm;
      }
      else if (nFrogLevel < 60)
      {
        if (sGender.equals("男"))
          nLevel = R.drawable.frog_40_gg;
        else
          nLevel = R.drawable.frog_40_mm;
      }
      else if (nFrogLevel < 80)
      {
        if (sGender.equals("男"))
          nLevel = R.drawable.frog_60_gg;
        else
          nLevel = R.drawable.frog_60_mm;
      }
      else if (nFrogLevel < 100)
      {
        if (sGender.equals("男"))
          nLevel = R.drawable.frog_80_gg;
        else
          nLevel = R.drawable.frog_80_mm;
      }
      else if (nFrogLevel >= 100)
      {
        if (sGender.equals("男"))
          nLevel = R.drawable.frog_100_gg;
        else
          nLevel = R.drawable.frog_100_mm;
      }
    }
    else {
      nLevel = R.drawable.none;
    }
    return nLevel;
  }

  /**
   * Bands are 100 and up room leader, 90-99 vice room leader (both gendered), 50-89 leadhand, and
   * 40-49 viceleadhand; below 40 returns 0. sGender is read only at 90 and above.
   */
  public static int GetManagerLevel(int nManagerlevel, String sGender)
  {
    int nManager = 0;
    if (nManagerlevel >= 100) {
      if (sGender.equals("男"))
        nManager = R.drawable.leader_roomleader_gg;
      else
        nManager = R.drawable.leader_roomleader_mm;
    }
    else if (nManagerlevel >= 90) {
      if (sGender.equals("男"))
        nManager = R.drawable.leader_viceroomleader_gg;
      else
        nManager = R.drawable.leader_viceroomleader_mm;
    }
    else if (nManagerlevel >= 50)
      nManager = R.drawable.leadhand;
    else if (nManagerlevel >= 40) {
      nManager = R.drawable.viceleadhand;
    }

    return nManager;
  }

  /**
   * Maps paired codes to a category image: 1000/1001 music, 1002/1003 dance, 1004/1005 chat. Any
   * other code returns 0.
   */
  public static int GetWeekStarLevel(int nStarlevel)
  {
    int star = 0;
    switch (nStarlevel) {
    case 1000:
    case 1001:
      star = R.drawable.music;
      break;
    case 1004:
    case 1005:
      star = R.drawable.chat;
      break;
    case 1002:
    case 1003:
      star = R.drawable.dance;
    }

    return star;
  }
}
