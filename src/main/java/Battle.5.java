class Battle
{
  public Sprite[] units = new Sprite[4];
  int defeatFlag;
  boolean engaged[] = new boolean[3];
  int phase;
  int lineCount;
  int counter;
  int blockIndex;
  int dirX,dirY;
  boolean gameOver;
  int dropInterval;
  byte speed;
  int slotState[][] = new int[3][8];
  int counts[] = new int[3];
  int targetDist[][] = new int[3][3];
  int history[][] = new int[3][4];
  RandomSource dice;
  byte kinds[]={0,0,0};
  byte orders[]={0,0,0};
  byte activeOrder[]={0,1,2};
  byte codesTable[]=new byte[3];
  int cursor;
  
  int bonus=0;
  int group=1;
  int combo=0;
  int tick;
  int speed2=100;
  
  // Creates the enemy units for the current stage and sums up their bonus.
  void buildPieces(int tile)
  {
  	int a, b, n;
  	// For example, baseLevel 0 gives 6 and baseLevel 40 gives 10. Integer division drops any
  	// remainder.
  	speed = (byte)((config.baseLevel+60)/10);
      // bonus is rebuilt from zero on each call. Each created unit adds attributes[14] * level.
      bonus=0;
      dropInterval = 350;

      // Tile 100 sets only slot 0. Otherwise activeOrder picks which slot gets 60, which gets 25
      // and which gets -10, so activeOrder must hold 0, 1 and 2 each exactly once.
      if(tile==100)
           slotState[0][2] = 40;
      else 
      {
          slotState[activeOrder[0]][2] = 60;
          slotState[activeOrder[1]][2] = 25;
          slotState[activeOrder[2]][2] = -10;
      }
		  n=0;
			int[] anType = new int[4];
      byte[] typeID=new byte[5]; 
      // Chapter 0, stage 0 leaves with only the slot values above set: units stays empty and bonus
      // stays 0.
      if (GameState.chapter == 0 && GameState.stage == 0)
          return;
      // these stages get a single fixed unit
      if (tile == 104 || (GameState.chapter == 2 && GameState.stage == 3) || (GameState.chapter == 2 && GameState.stage == 22) ||
          (GameState.chapter == 3 && GameState.stage == 2) || (GameState.chapter == 3 && GameState.stage == 15) || 
          (GameState.chapter == 6 && GameState.stage == 1) || (GameState.chapter == 6 && GameState.stage == 2) || 
          (GameState.chapter == 6 && GameState.stage == 3))
      {
          anType[0] = 21;
          units[0] = new Sprite(anType[0], 0, 0);
          units[0].activate();
      }
      else
      {
         // Flag 20 overrides the whole type switch, giving the same two units as case 34 with a
         // level argument based on values[0].
         if(GameState.flags[20] == 1)
         {
             anType[0] = 19;
             anType[1] = 20;
             n = 2;
             group = 15;
             for (a = 0; a < n; a++)
             {
                 units[a] = new Sprite(anType[a], a, GameState.values[0] + 20);
                 bonus += units[a].attributes[14] * units[a].level;
             }
         }
         else {
			switch (GameState.type)
            {
                default:
                    break;
                case 1:
                case 2:
                case 3:
                    typeID[0] = 6;
                    typeID[1] = 3;
                    typeID[2] = 4;
                    if (GameState.type==1)
                    {
                        n = 2;
                        typeID[2] = 3;
                    }
                    else n = 2 + dice.nextInt(2);
                    // draw n distinct types from the pool
                    for (a = 0; a < n; a++)
                    {
                        // Each of the n units gets a type drawn from the first three typeID
                        // entries.
                        anType[a] = typeID[ dice.nextInt(3)];
                        // This redraws until the type differs from every earlier pick, restarting
                        // the scan at 0 after each clash. It ends only if the pool holds at least
                        // n distinct values. Here type 1 has the pool {6,3,3}, which has two
                        // distinct values for n = 2.
                        b = 0; out1:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(3)];
                                b = 0;
                                continue out1;
                            }
                            b++;
                        }
                    }
                    {
						// group records which branch built the units. Other code reading group
						// depends on these numbers staying per-branch.
						group = 1;
						for (a = 0; a < n; a++)
                    	{
							units[a] = new Sprite(anType[a], a, GameState.type * 2);
                      		bonus += units[a].attributes[14] * units[a].level;
                    	}

                    	if (GameState.type == 3 && (GameState.chapter == 1 && GameState.stage == 11))
                    	{
                    		// The last generated unit is replaced by a fixed type with a higher
                    		// level argument. Its bonus was already added in the loop above, and
                    		// the replacement's bonus is added on top.
                    		if (units[n - 1] != null) units[n - 1] = null;
                    		units[n - 1] = new Sprite(8, n - 1, GameState.type * 2 + 3);
                    		bonus += units[n - 1].attributes[14] * units[n - 1].level;
                    	}
                    	break;
                    }
                case 4:
                case 5:
                    n = 3;
                    typeID[0] = 2;
                    typeID[1] = 3;
                    typeID[2] = 4;
                    typeID[3] = 8;

                    // Type 8 is kept out of the early stages by doubling up type 2 in the pool.
                    if (GameState.chapter <= 2 && GameState.stage < 24)
                        typeID[3] = 2;

                    for (a = 0; a < n; a++)
                    {
                        // The pool is four entries and n is 3. For chapters up to 2 below stage
                        // 24, typeID[3] equals typeID[0], so the pool has only three distinct
                        // values and every one of them is used.
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out2:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
                                b = 0;
                                continue out2;
                            }
                            b++;
                        }
                    }
                    {
						group = 2;
                    	for (a = 0; a < n; a++)
                    	{
                        	units[a] = new Sprite(anType[a], a, GameState.type*2);
                        	bonus += units[a].attributes[14] * units[a].level;
                    	}
						break;
                    }
                case 6:
                case 7:
                case 8:
                    n = 3;
                    typeID[0] = 3;
                    typeID[1] = 6;
                    typeID[2] = 4;
                    typeID[3] = 9;

                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out3:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
                                b = 0;
                                continue out3;
                            }
                            b++;
                        }
                    }

					{
                    group = 3;
                    for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.type * 2);
                        bonus += units[a].attributes[14] * units[a].level;
                    }
					}
					break;
				case 9:
                    if (GameState.chapter == 2 && GameState.stage == 9)
                    {
                        n = 2;
                        anType[0] = 9;
                        anType[1] = 9;
                    }
                    else if (GameState.chapter == 2 && GameState.stage == 10)
                    {
                        n = 2;
                        anType[0] = 11;
                        anType[1] = 11;
                    }
                    else if (GameState.chapter == 2 && GameState.stage == 11)
                    {
                        n = 2;
                        anType[0] = 12;
                        anType[1] = 12;
                    }
                    else
                    {
                        // n ranges from 2 up to 2 + the largest nextInt(3) result. At 4, every
                        // slot of units (length 4) and anType (length 4) is filled.
                        n = 2 + dice.nextInt(3);
                        typeID[0] = 9;
                        typeID[1] = 11;
                        typeID[2] = 12;

                        // repeats are allowed here
                        for (a = 0; a < n; a++)
                        {
                            anType[a] = typeID[dice.nextInt(3)];
                        }
                    }

                    group = 4;
                    for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.type * 2);
                        bonus += units[a].attributes[14] * units[a].level;
                    }
                    break;
                case 10:
                case 11:
                    typeID[0] = 4;
                    typeID[1] = 8;
                    typeID[2] = 9;
                    typeID[3] = 6;

                    if (GameState.type == 11 && GameState.chapter == 2 && GameState.stage == 20)
                    {
                        n = 3;
						anType[0] = 9;
                        anType[1] = 9;
                        anType[2] = 9;
                    }
                    else {
                        n = 3;

                        for (a = 0; a < n; a++)
                        {
                            anType[a] = typeID[dice.nextInt(4)];
                            b = 0; out4:
                            while (a != b)
                            {
                                if (anType[a] == anType[b])
                                {
                                    anType[a] = typeID[dice.nextInt(4)];
                                    b = 0;
                                    continue out4;
                                }
                                b++;
                            }
                        }
                    }
                   
                    group = 5;
					for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.type * 2);
                        bonus += units[a].attributes[14] * units[a].level;
                    }

                    if (GameState.type == 11 && GameState.chapter == 2 && GameState.stage == 21)
                    {
                        if (units[n - 1] != null) units[n - 1] = null;
                        units[n - 1] = new Sprite(10, n - 1, GameState.type * 2 + 5);
                        bonus += units[n - 1].attributes[14] * units[n - 1].level;
                    }

					break;
                // n stays 0 here, so the two units are built directly rather than through the
                // shared loop.
                case 12:
                	group=7;
                	units[0] = new Sprite(16, 0, GameState.type * 2);
                	bonus += units[0].attributes[14] * units[0].level;
                	units[1] = new Sprite(16, 1, GameState.type * 2);
                	bonus += units[1].attributes[14] * units[1].level;
                	break;
                case 13:
                case 14:
					{
                		n = 3;
                		typeID[0] = 7;
                		typeID[1] = 1;
                		typeID[2] = 9;
						typeID[3] = 14;

                		for (a = 0; a < n; a++)
                    	{
                        	anType[a] = typeID[dice.nextInt(4)];
                        	b = 0; out6:
                        	while (a != b)
                        	{
                            	if (anType[a] == anType[b])
                            	{
                                	anType[a] = typeID[dice.nextInt(4)];
                                	b = 0;
                                	continue out6;
                            	}
                        	    b++;
                        	}
                    	}

						group=8;
                    	for (a = 0; a < n; a++)
                    	{
                        	units[a] = new Sprite(anType[a], a, GameState.type*2);
                        	bonus += units[a].attributes[14] * units[a].level;
                    	}
                  		break;
					}
                case 16:
                case 17:
                case 18:
                    n = 2 + dice.nextInt(2);
                    typeID[0] = 2;
                    typeID[1] = 8;
                    typeID[2] = 9;
                    typeID[3] = 12;
                                  
                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out8:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
                                b = 0;
                                continue out8;
                            }
                            b++;
                        }
                    }
                    
					{
						group=9;
                    	for (a = 0; a < n; a++)
                    	{
                        	units[a] = new Sprite(anType[a], a, GameState.type*2);
                      		bonus += units[a].attributes[14] * units[a].level;
                    	}

                    	if (GameState.type == 18 && GameState.chapter == 4 && GameState.stage == 6)
                    	{
                    		if (units[n - 1] != null) units[n - 1] = null;
                    		units[n - 1] = new Sprite(19, n - 1, 150);
                    		bonus += units[n - 1].attributes[14] * units[n - 1].level;
                    	}
						break;
                    }

                case 19:
                case 20:
                    n = 2 + dice.nextInt(2);
                    typeID[0] = 1;
                    typeID[1] = 10;
                    typeID[2] = 12;
                    typeID[3] = 13;

                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out9:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
								b = 0;
								continue out9;
							}
							b++;
						}
					}
					{
					group=10;
					for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.type * 2);
                        bonus += units[a].attributes[14] * units[a].level;
                    } 

					break;
					}
                case 21:
				{
            	n = 2 + dice.nextInt(2);
            	typeID[0] = 13;
                typeID[1] = 14;
                typeID[2] = 15;
                typeID[3] = 5;
                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out10:
                    while (a != b)
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(4)];
                            b = 0;
                            continue out10;
                        }
                        else b++;
                }

               	group = 11;
				for (a = 0; a < n; a++)
                {
                    units[a] = new Sprite(anType[a], a, GameState.type * 2);
                    bonus += units[a].attributes[14] * units[a].level;
                }

                if (GameState.type == 21 && GameState.chapter == 5 && GameState.stage == 3)
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(17, n - 1, GameState.type * 2 + 6);
                    bonus += units[n - 1].attributes[14] * units[n - 1].level;
                }

				break;
          	    }
            case 22:
            case 23:
                n = 3;
                typeID[0] = 14;
                typeID[1] = 15;
                typeID[2] = 16;
                typeID[3] = 13;
                typeID[4] = 7;

                 for (a = 0; a < n; a++)
                {
                    // This is the only pool that uses all five typeID entries, which is why typeID
                    // is sized 5.
                    anType[a] = typeID[dice.nextInt(5)];
                    b = 0; out11:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(5)];
                            b = 0;
                            continue out11;
                        }
                        b++;
                    }
                }

				group = 12;
                for (a = 0; a < n; a++)
                {
                    units[a] = new Sprite(anType[a], a, GameState.type * 2);
                    bonus += units[a].attributes[14] * units[a].level;
                }
                
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                n = 3;
                typeID[0] = 15;
                typeID[1] = 17;
                typeID[2] = 14;
                typeID[3] = 16;

                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out12:
                    while (a != b)
                    {
                       if (anType[a] == anType[b])
                       {
                           anType[a] = typeID[dice.nextInt(4)];
                           b = 0;
                           continue out12;
                       }
                      b++;
                    }
                }
                
                group=13;
                for(a=0;a<n;a++)
                {
                	units[a] = new Sprite(anType[a], a, GameState.type * 2);
					bonus += units[a].attributes[14] * units[a].level;
                }
                
                if (GameState.type==29 && (GameState.chapter == 6 && GameState.stage == 6))
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(18, n - 1, GameState.type * 2 +5);
                    bonus += units[n - 1].attributes[14] * units[n - 1].level;
                }

				break;
            case 30:
            case 31:
                n = 3;
                typeID[0] = 14;
                typeID[1] = 16;
                typeID[2] = 17;
                typeID[3] = 18;

                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out13:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(4)];
                            b = 0;
                            continue out13;
                       }
                       b++;
                    }
                }

				group = 14;
                for (a = 0; a < n; a++)
                {
                    units[a] = new Sprite(anType[a], a, GameState.type * 2);
                    bonus += units[a].attributes[14] * units[a].level;
                }

                // Stages 9 and 12 of chapter 6 replace the last unit with different fixed types
                // and levels.
                if (GameState.chapter == 6 && GameState.stage == 9)
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(19, n - 1, GameState.type * 2 + 10);
                    bonus += units[n - 1].attributes[14] * units[n - 1].level;
                }
                else if (GameState.chapter == 6 && GameState.stage == 12)
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(20, n - 1, GameState.type * 2 + 15);
                    bonus += units[n - 1].attributes[14] * units[n - 1].level;
                }

				break;
            case 32:
            case 33:
				{
                n = 3;
                if (GameState.type == 32)
                {
                    typeID[0] = 5;
                    typeID[1] = 1;
                    typeID[2] = 12;
                    typeID[3] = 11;
                }
                else {
                    n = 3;
                    typeID[0] = 1;
                    typeID[1] = 5;
                    typeID[2] = 13;
                    typeID[3] = 15;
                }

                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out14:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(4)];
                            b = 0;
                            continue out14;
                        }
                       b++;
                    }
                }
                
                group = 6;
				for (a = 0; a < n; a++)
                {
                    // Level arguments here are fixed (25 or 47), not derived from GameState.type
                    // as in the other cases.
                    if(GameState.type==32)
                    units[a] = new Sprite(anType[a], a, 25);
                    else units[a] = new Sprite(anType[a], a, 47);
                    bonus += units[a].attributes[14] * units[a].level;
                }

                // This check does not test GameState.type, so it applies to both 32 and 33 in
                // chapter 3, stage 6.
                if(GameState.chapter==3 && GameState.stage==6)
                {
                  if (units[n - 1] != null) units[n - 1] = null;
                  units[n - 1] = new Sprite(10, n - 1, 29);
                  bonus += units[n - 1].attributes[14] * units[n - 1].level;
                }
                  
                break;
                }
            // Only the first three entries of anType are turned into units, because n is 3.
            case 34:
                n = 3;
				anType[0] = 19;
                anType[1] = 18;
                anType[2] = 17;
                anType[3] = 20;

                group = 15;
                for (a = 0; a < n; a++)
                {
                        units[a] = new Sprite(anType[a], a, GameState.values[0] + 20);
                        bonus += units[a].attributes[14] * units[a].level;
                }
                
				break;
            }
         }
      }
  }
  
  /**
   * This returns the battle to its initial state. speed is set to 0 here and recomputed by
   * buildPieces.
   */
  void reset2()
  {
  	int i;
  	// units has four slots, the most any case fills.
  	for(i=0;i<4;i++)
      {
          if(units[i]!=null)
          units[i]=null;
      }
      dice.clear(slotState);
      dice.clear(targetDist);
      dice.clear(history);
      dice.clear(kinds);
      dice.clear(counts);
      dice.clear(orders);
      dice.clear(codesTable);
      // All three engaged entries start true after a reset.
      engaged[0] = true;
      engaged[1] = true;
      engaged[2] = true;
      cursor = 0;
      speed = 0;
      phase = 0;
      lineCount = 0;
      group=1;
      combo=0;
      dirX = 0;
      dirY = 0;
      counter = 0;
      blockIndex = 0;
      gameOver = false;
      tick=0;
      speed2=100;
  }
  public int index;
  public boolean enabled=false;
  public boolean muted=false;
  GameConfig config;
  /**
   * This returns false for defeatFlag 104 and for the listed chapter/stage pairs, and true
   * otherwise. Most pairs are stages that buildPieces gives fixed or replaced units. Chapter 3
   * stages 4, 5 and 12 are listed as well. A stage added to buildPieces' special handling is not
   * excluded here unless it is added to this list too.
   */
  boolean isAllowed()
  {
  	boolean b=true;
  	if (defeatFlag != 104 && !(GameState.chapter == 1 && GameState.stage == 11) && !(GameState.chapter == 2 && GameState.stage == 3) && 
      !(GameState.chapter == 2 && GameState.stage == 9) && !(GameState.chapter == 2 && GameState.stage == 10) && !(GameState.chapter == 2 && GameState.stage == 11) && 
      !(GameState.chapter == 2 && GameState.stage == 20) && !(GameState.chapter == 2 && GameState.stage == 21) && !(GameState.chapter == 2 && GameState.stage == 22) && !(GameState.chapter == 3 && GameState.stage == 2) &&
      !(GameState.chapter == 3 && GameState.stage == 4) && 
      !(GameState.chapter == 3 && GameState.stage == 5) && !(GameState.chapter == 3 && GameState.stage == 6) && !(GameState.chapter == 3 && GameState.stage == 12) &&
      !(GameState.chapter == 3 && GameState.stage == 15) && !(GameState.chapter == 4 && GameState.stage == 6) && 
      !(GameState.chapter == 5 && GameState.stage == 3) && !(GameState.chapter == 6 && GameState.stage == 1) && !(GameState.chapter == 6 && GameState.stage == 2) && 
      !(GameState.chapter == 6 && GameState.stage == 3)&&!(GameState.chapter == 6 && GameState.stage == 6)&&!(GameState.chapter == 6 && GameState.stage == 9)&&!(GameState.chapter == 6 && GameState.stage == 12))
  	    return b;
  	return false;
  }
}
