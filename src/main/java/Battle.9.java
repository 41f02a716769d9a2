public class Battle 
{
	// Random
	RandomSource dice;

	KeyHandler cursor2;

	public Sprite[] units = new Sprite[4];

	int defeatFlag;
	
	boolean[] engaged = new boolean[3];
	byte dragY;
	
	// Shared
	int[][] slotState = new int[3][8];
	/*
	0 : Character, 1 : Defend Toggle, 2 : Haste Counter
	3 : Slow Count (Negative) OR MAX HP INCREASE (Positive)
	4 : Opportunity Count, 5 : Poison Counter
	6 : Regeneration, 7 : Hit Damage
	*/
	byte[] classes = new byte[]{0,1,2};
	byte[] activeOrder = new byte[]{0,1,2};
	byte difficulty;
	int combo = 0;
	
	// Menu
	public Cursor cursor;
	public int index,count,action;
	public byte slot = 0;
	
	public static boolean autoBattle = false;
	
	// Inventory
	int rangeStart,rangeEnd,rangeLength;
	
	void applyDamage(int chType,int chCount,int X,int A)
	{
		if(chType==0) // Enemy
		{
			units[chCount].stats[11] = A;
			units[chCount].stats[8] -= A;
		}
		else // Player
		{
			// Defend Check
			if(X!=0)
			{
				// Damage taken by a player is reduced by the percentage stat 4 summed over
				// equipped slots. For example, 50 damage with 20 gives 40.
				A = A * (100 - sumStatOverSlots(chCount,4)) / 100;
				// Any reduced value below 2 becomes 1, so a reduction to 1 or less still deals
				// exactly 1 damage.
				if(A<2) A = 1; // Minimum damage is 1
			}
		
			// Apply Damage
			slotState[chCount][7] = A; // Hit_Damage
			// Hit damage is still recorded in slotState, but HP is not reduced while autoBattle is
			// set.
			if(!autoBattle) GameState.hp[chCount] -= A;
		}
	}	
	
	void addExperience(int chType,int chCount)
	{
		// add experience
		combo += units[chCount].level * units[chCount].level / 2 + units[chCount].level;
	}
	
	void levelUp(int unitType)
	{		
		if(GameState.level[unitType]<99) // Stop at 99
		{
			GameState.level[unitType]++;		
		
			// Increase stats
			// Hp
			GameState.baseHp[unitType] += (unitType==0?9:(unitType==1?6:7)) + dice.nextInt(3);
			GameState.baseMp[unitType] += (unitType==0?5:(unitType==1?8:7)) + dice.nextInt(3);

			if(unitType==0) // Player
			{
				GameState.attack[unitType] += 2;
				GameState.defense[unitType] += 1;
			}
			else if(unitType==1) // Gwyn
			{
				GameState.attack[unitType] += 1;
				GameState.defense[unitType] += 2;
			}
			else if(unitType==2)
			{
				GameState.attack[unitType] += 1;
				GameState.defense[unitType] += 1;
				
				// Class 2 gets an extra point on alternate levels: attack on even levels, defense
				// on odd ones.
				if(GameState.level[unitType]%2==0) GameState.attack[unitType] += 1;
				else GameState.defense[unitType] += 1;
			}
			
			GameState.exp[unitType] += 1;
		}		
		
		// After every call, even at the level cap of 99, HP and MP are refilled to base plus
		// equipment bonuses and the flags are cleared.
		GameState.hp[unitType] = (short)(GameState.baseHp[unitType] + sumStatOverSlots(unitType,5)); // eff_stat_hp
		GameState.mp[unitType] = (short)(GameState.baseMp[unitType] + sumStatOverSlots(unitType,6)); // eff_stat_mp
		GameState.flags[unitType] = 0;
	}
	
	int computeSkillPower(int effectID,int armorCode,int attackID,int effectLevel)
	{
		int i,dmgP,power1,power2;
		dmgP = 0;
		power1 = 0; power2 = 0;
		
		if(armorCode==0) // General Attack - 1, 2, 3, 4
		{
			if(attackID==1)
			{
				power1 = 10; power2 = 15;
				// Both bounds grow by the sum of (i-1)*step for each level. For level 3, attackID
				// 1 gives power1 = 10+0+7+14 = 31 and power2 = 15+0+10+20 = 45.
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1) * 7; power2 += (i-1) * 10;
				}
				// nextInt(power2-power1+1) makes the roll inclusive, so the result falls between
				// effectID+power1 and effectID+power2.
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==2)
			{
				power1 = 9; power2 = 14;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1) * 6; power2 += (i-1) * 9;
				}
				dmgP = effectID/2 + power1 + dice.nextInt(power2-power1+1);				
			}
			else if(attackID==3)
			{
				power1 = 25; power2 = 45;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1) * 5; power2 += (i-1) * 7;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==4)
			{
				// Written without the loop, so the step is linear. The upper bound is exclusive,
				// so at level 1 the roll is nextInt(1), always 0.
				dmgP = effectID/3 + 1 + (effectLevel-1) * 6 + dice.nextInt(2 + (effectLevel-1) * 7 - (1 + (effectLevel-1) * 6));
			}
		}
		else if(armorCode==1) // Slash Attack - 1, 2, 3, 4, 5
		{
			if(attackID==1)
			{
				power1 = 1; power2 = 5;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*10; power2 += (i-1)*14;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==2)
			{
				power1 = 1; power2 = 7;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*9; power2 += (i-1)*15;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);				
			}
			else if(attackID==3)
			{
				power1 = 1; power2 = 5;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*7; power2 += (i-1)*8;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==4)
			{
				dmgP = effectID + 20 + (effectLevel-1) * 26 + dice.nextInt(50 + (effectLevel-1) * 40 - (20 + (effectLevel-1) * 26));
			}
			else if(attackID==5)
			{
				dmgP = effectID + 20 + (effectLevel-1) * 30 + dice.nextInt(40 + (effectLevel-1) * 32 - (20 + (effectLevel-1) * 30));
			}				
		}
		else if(armorCode==2) // Magical Attack - 1, 5
		{
			if(attackID==1)
			{
				power1 = 2; power2 = 8;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*13; power2 += (i-1)*17;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==5)
			{
				dmgP = effectID + 50 + (effectLevel-1) * 36 + dice.nextInt(80 + (effectLevel-1) * 40 - (50 + (effectLevel-1) * 36));
			}			
		}
		return dmgP;
	}
	
	void applyRegen(int chType,int slotCode,int chCount)
	{
		int L;
		if(chType==0) // Player
		{
			// Heal strength L depends on unit 2's level and attack, whichever unit receives the
			// heal.
			L = GameState.level[2]/2 + (GameState.attack[2]+sumStatOverSlots(2,8))/3 + 1;
		
			switch(slotCode)
			{
			case 1: // Restore HP
				GameState.hp[chCount] += L*2 * (20 + GameState.bonusStats[2][slotCode*3 + 1]*30)/100;
				if(GameState.hp[chCount] > GameState.baseHp[chCount] + sumStatOverSlots(chCount,5))
					GameState.hp[chCount] = (short)(GameState.baseHp[chCount] + sumStatOverSlots(chCount,5));
				break;			
			case 2: // Restore MP
				GameState.mp[chCount] += L*2 * (20 + GameState.bonusStats[2][slotCode*3 + 1]*20)/100;
				if(GameState.mp[chCount] > GameState.baseMp[chCount] + sumStatOverSlots(chCount,6))
					GameState.mp[chCount] = (short)(GameState.baseMp[chCount] + sumStatOverSlots(chCount,6));
				break;
			case 3: // Restore HP of every living unit
				for(int j=0;j<3;j++)
				{
					// slotState[j][0] values 6 and 7 mark units that must not be healed; 7 is the
					// state that a revive item requires.
					if(GameState.alive[j]!=0 && slotState[j][0]!=6 && slotState[j][0]!=7)
					{
						// Unlike case 1 there is no flat 20% base here, so with bonus level 0 the
						// group heal restores nothing.
						GameState.hp[j] += L*2 * (GameState.bonusStats[2][slotCode*3 + 1]*30)/100;
						if(GameState.hp[j]>GameState.baseHp[j] + sumStatOverSlots(j,5))
							GameState.hp[j] = (short)(GameState.baseHp[j] + sumStatOverSlots(j,5));
					}
				}			
				break;
			}
		}
		else // Enemy
		{
			// Enemies regain 20% of stats[12] each time, capped at stats[12]. For example, 200 max
			// regains 40.
			units[chCount].stats[8] += units[chCount].stats[12] * 20 / 100; 

			if(units[chCount].stats[8] > units[chCount].stats[12])	
				units[chCount].stats[8] = units[chCount].stats[12];
		}
	}
	
	int getWeaponPower(int classID,int effectLevel,int weaponType)
	{
		int weaponPower = 0; 
		
		// Everything in whole numbers, no floating point decimals
		if(difficulty==0)
		{
			if(classID==0)
			{
				if(weaponType==1)
				{
					weaponPower = 5;
					// Integer scaling by 130% per level after the first, truncating each time. For
					// example, 5 becomes 6 and then 7 at level 3.
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==2)
				{
					weaponPower = 7;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==3)
				{
					weaponPower = 10;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
				else if(weaponType==4)
				{
					weaponPower = 15;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}									
			}
			else if(classID==1)
			{
				if(weaponType==1)
				{
					weaponPower = 7;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==2)
				{
					weaponPower = 9;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
				else if(weaponType==3)
				{
					weaponPower = 12;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==4)
				{
					weaponPower = 15;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==5)
				{
					weaponPower = 20;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
			}
			else if(classID==2)
			{
				if(weaponType==1)
				{
					weaponPower = 7;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
				else if(weaponType==2 || weaponType==4)
				{
					weaponPower = 15;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;					
				}
				else if(weaponType==3)
				{
					weaponPower = 18;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==5)
				{
					weaponPower = 20;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 125 / 100;
				}
			}
		}

		// No weapon power for this defeat flag
		if(defeatFlag==104) weaponPower = 0;

		return weaponPower;
	}
	
	// Get Player's eff_Stat_X over all slots
	int sumStatOverSlots(int chCount,int X)
	{
		int effectStat = 0;
		for(int i=0;i<3;i++)
		{
			// Equipped slots sit at 30 + chCount*3 + slot, so unit 1's weapon, armor and item are
			// slots 33, 34 and 35.
			effectStat += sumStatOfSlot(30+chCount*3+i,X);
		}// Next i (For each slot)	
				
		return effectStat;
	}
	
	// Get eff_Stat_X over one slot
	int sumStatOfSlot(int unitCount,int X)
	{
		int effectStat = 0;
		// Slot row layout: [0] item ID (111 = empty), [1] stack count, [2] enhancement count,
		// [3..19] per-bonus repeat counts; each repeat adds charStats[89+i][X] once.
		if(GameState.slots[unitCount][0]!=111)
		{
			effectStat = GameState.charStats[GameState.slots[unitCount][0]][X];
				
			if(GameState.slots[unitCount][2]!=111)
			{
				for(int i=0;i<17;i++)
				{
					if(GameState.slots[unitCount][3+i]!=111)
					{
						for(int j=0;j<GameState.slots[unitCount][3+i];j++)
							effectStat += GameState.charStats[89+i][X];
					}// Next
				}// Next					
			}
		}
		return effectStat;
	}		
	
	boolean isEquippable(int chCount,int slotID,int choice)
	{
		boolean A = false;
		byte icon[] = GameState.slots[choice];
		
		if(slotID==0) // Weapon
		{
			if(GameState.slots[choice][0]==111 || (chCount==0 && (GameState.slots[choice][0]>=9 && GameState.slots[choice][0]<=18)) ||
				(chCount==1 && (GameState.slots[choice][0]>=19 && GameState.slots[choice][0]<=28)) ||
				(chCount==2 && (GameState.slots[choice][0]>=29 && GameState.slots[choice][0]<=38)))
				A = true;
		}
		else if(slotID==1) // Armor
		{
			if(GameState.slots[choice][0]==111 || (GameState.slots[choice][0]>=39 && GameState.slots[choice][0]<=58)) A = true;
		}
		else if(slotID==2) // Personal Item
		{
			if(GameState.slots[choice][0]==111 || (GameState.slots[choice][0]>=59 && GameState.slots[choice][0]<=88)) A = true;
		}	

		return A;
	}
	
	boolean canUseSlot(int chCount,int choice)
	{
		boolean A = false;
		byte icon[] = GameState.slots[choice];

		// IDs 0..7 are consumables that need a target; ID 7 is only usable on a unit in state 7.
		if(GameState.slots[choice][0]>=0 && GameState.slots[choice][0]<=7) // Consumable
		{
			if(GameState.slots[choice][0]==7) // Use on a defeated ally
			{
				if(slotState[chCount][0]==7) A = true;
			}
			else
			{
				if(slotState[chCount][0]!=6 && slotState[chCount][0]!=7) A = true; // For living units
			}
		}
		else if(GameState.slots[choice][0]==111 || (chCount==0 && (GameState.slots[choice][0]>=9 && GameState.slots[choice][0]<=18)) ||
			(chCount==1 && (GameState.slots[choice][0]>=19 && GameState.slots[choice][0]<=28)) ||
			(chCount==2 && (GameState.slots[choice][0]>=29 && GameState.slots[choice][0]<=38))) // Weapon
		{
			// dragY records which equip slot is affected: 0 weapon, 1 armor, 2 personal item.
			dragY = 0;
			A = true;
		}
		else if(GameState.slots[choice][0]!=111 && (GameState.slots[choice][0]>=39 && GameState.slots[choice][0]<=58)) // Armor
		{
			dragY = 1;
			A = true;
		}
		else if(GameState.slots[choice][0]==111 || (GameState.slots[choice][0]>=59 && GameState.slots[choice][0]<=88)) // Item
		{
			dragY = 2;
			A = true;
		}
		return A;
	}
	
	void useSlotItem(int chCount,int slotID,int choice)
	{
		byte icon[] = GameState.slots[choice];

		if(GameState.slots[choice][0]>=0 && GameState.slots[choice][0]<=8) // Consumable
		{
			if(GameState.slots[choice][0]==7) // Revive a defeated unit
			{
				// Replace data to restore back to living
				GameState.hp[chCount] = (short)(GameState.baseHp[chCount] + sumStatOverSlots(chCount,5));	
				slotState[chCount][0] = 0;
				slotState[chCount][1] = 0;
				if(chCount==0) slotState[chCount][3] = -7;
				else slotState[chCount][3] = -3;				
				slotState[chCount][4] = 0;
				slotState[chCount][6] = 0;
				engaged[chCount] = true;
				
				if(classes[chCount]==0)
				{
					slotState[chCount][2] = 60;
				}
				else if(classes[chCount]==1)
				{
					slotState[chCount][2] = 25;
				}
				else if(classes[chCount]==2)
				{
					slotState[chCount][2] = -10;
				}
				
				// Reviving a class 2 unit while two slots are active also rotates the slot held in
				// activeOrder[1].
				if(countActiveSlots()==2 && classes[chCount]==2) rotateSlot(activeOrder[1]);	
			}
			else
			{
				// Restore HP/MP
				GameState.hp[chCount] += GameState.charStats[GameState.slots[choice][0]][5];
				GameState.mp[chCount] += GameState.charStats[GameState.slots[choice][0]][6];
			}
		
			GameState.slots[choice][1]--;
			// A stack that reaches zero is marked empty with 111 so that sorting moves it to the
			// end.
			if(GameState.slots[choice][1]==0) GameState.slots[choice][0] = 111;			
		}
		else // Equipment
		{
			// Equipping swaps the inventory row with the equipped row, so the old equipment, or an
			// empty 111 row, goes back into the inventory.
			GameState.slots[choice] = GameState.slots[30+chCount*3+slotID];
			GameState.slots[30+chCount*3+slotID] = icon;
		}

		// Runs after an equipment swap as well, since removing gear can lower the effective
		// maximum below the current HP or MP.
		if(GameState.hp[chCount]>GameState.baseHp[chCount] + sumStatOverSlots(chCount,5)) 
			GameState.hp[chCount] = (short)(GameState.baseHp[chCount] + sumStatOverSlots(chCount,5)); // eff_stat_hp
		if(GameState.mp[chCount]>GameState.baseMp[chCount] + sumStatOverSlots(chCount,6)) 
			GameState.mp[chCount] = (short)(GameState.baseMp[chCount] + sumStatOverSlots(chCount,6)); // eff_stat_mp
		
		// The swap or a used-up stack can leave a 111 row in the middle of the inventory; sorting
		// pushes it to the end again.
		sortItems();		
	}
	
	boolean consumeItem(int itemID,boolean useItem)
	{
		boolean A = false;
		// The last 9 slots hold equipped gear and are not counted as inventory stock.
		for(int i=0;i<GameState.slots.length-9;i++)
		{
			if(GameState.slots[i][0]==itemID)
			{
				A = true;
				if(useItem)
				{
					GameState.slots[i][1]--;
						
					if(GameState.slots[i][1]<=0)
					{
						// Once the stack reaches 0 the row is cleared, and the sort below closes
						// the gap.
						clearSlot(i);
					}
					
					sortItems();// Clean up
				}
				break;
			}
		}		
		return A;
	}
	
	int findItemSlot(int itemID)
	{
		// Find slot for where item can put in
		int K = 99;	
		for(int i=0;i<GameState.slots.length-9;i++)
		{
			// Empty rows (111) sort last, so the scan stops at the first ID above 8, past the
			// consumable block. 99 means no matching slot was found.
			if(itemID==0 && (GameState.slots[i][0]>=0 && GameState.slots[i][0]<=2 || GameState.slots[i][0]==6))
			{
				K = i;
				break;
			}
			else if(itemID==1 && (GameState.slots[i][0]>=3 && GameState.slots[i][0]<=5 || GameState.slots[i][0]==6))
			{
				K = i;
				break;
			}
			else if(itemID==2 && GameState.slots[i][0]==8)
			{
				K = i;
				break;						
			}
			else if(GameState.slots[i][0]>8) break;
		}
		return K;	
	}
	
	boolean hasAvailableItem(int itemID)
	{
		boolean A = false;
		for(int i=0;i<GameState.slots.length-9;i++)
		{
			if(itemID>=0 && itemID<=8)
			{
				// A stack is full at 99; any empty 111 row still counts as room for a new stack.
				if(GameState.slots[i][0]==itemID && GameState.slots[i][1]<99)
				{
					A = true;
					break;
				}
				else if(GameState.slots[i][0]==111)
				{
					A = true;
					break;
				}
			}
			else
			{
				if(GameState.slots[i][0]==111)
				{
					A = true;
					break;
				}
			}
		}	
		return A;	
	}
	
	void sortItems()
	{
		boolean F = true;
		byte icon[];

		// Bubble Sort
		while(F)
		{
			F = false;
			// Only the first 30 slots are sorted; the equipped slots from 30 up keep their
			// positions. Empty slots hold 111, so they sort after every item ID up to 105.
			for(int i=0;i<29;i++)
			{
				if(GameState.slots[i][0] > GameState.slots[i+1][0])
				{
					icon = GameState.slots[i];
					GameState.slots[i] = GameState.slots[i+1];
					GameState.slots[i+1] = icon;
					F = true;
				}
			}
		}		
	}
	
	int findItemRange(int X,int Y,int Z)
	{
		rangeStart = 0;
		rangeEnd = 0;
		rangeLength = 0;
		
		for(int i=0;i<30;i++)
		{
			byte icon = GameState.slots[i][0];
		
			if(X==0) // Consumable Inventory
			{
				// rangeStart is stored one-based so that 0 can mean "not found". For example,
				// consumables in slots 0..4 with slot 5 above 8 give rangeStart 1, rangeEnd 5,
				// length 5.
				if(rangeStart==0 && (icon>=0 && icon<=8)) rangeStart = i+1;
				if(icon>8)
				{
					rangeEnd = i;
					break;
				}
			}
			else if(X==1) // Equipment Inventory
			{
				if(Y==0) // All Weapons
				{
					if(rangeStart==0 && icon>=9 && icon<89) rangeStart = i+1;
					if(icon>=89)
					{
						rangeEnd = i;
						break;
					}				
				}
				else if(Y==1) // Weapons of class Z
				{
					// Class weapon bands are ten IDs wide: class Z uses 9+10*Z up to 18+10*Z,
					// matching the ranges in isEquippable.
					if(rangeStart==0 && icon>=9+10*Z && icon<19+10*Z) rangeStart = i+1;
					if(icon>=19+10*Z)
					{
						rangeEnd = i;
						break;
					}							
				}
				else if(Y==2) // Armor
				{
					if(rangeStart==0 && (icon>=39 && icon<59)) rangeStart = i+1;
					if(icon>=59)
					{
						rangeEnd = i;
						break;
					}							
				}
				else if(Y==3) // Items
				{
					if(rangeStart==0 && icon>=59 && icon<89) rangeStart = i+1;
					if(icon>=89)
					{
						rangeEnd = i;
						break;
					}							
				}										
			}
			else if(X==2) // Quests
			{
				if(rangeStart==0 && icon>=89) rangeStart = i+1;
				if(icon>105)
				{
					rangeEnd = i;
					break;
				}
			}	
			
			// Upper Limit
			if(i==29 && rangeEnd==0)
			{
				// If nothing stops the scan, the range runs to the end of the 30 inventory slots.
				rangeEnd = 30;
			}			
		}	
		
		// Stays 0 when no matching icon was found, whatever rangeEnd holds.
		if(rangeStart!=0) rangeLength = rangeEnd - rangeStart + 1;
			
		return rangeLength;
	}
	
	void updateEquipQueue(byte itemID,boolean addItem)
	{
		// Entering an item into an equip queue
		if(addItem) // Add Queue
		{
			for(int i=0;i<GameState.equipQueue.length;i++)
			{
				if(GameState.equipQueue[i]==0)
				{
					GameState.equipQueue[i] = itemID;
					break;
				}
			}
		}
		else // Remove Queue
		{
			// Clears the item and shifts the following items to the left
			for(int i=0;i<GameState.equipQueue.length-1;i++)
			{
				// One pass clears itemID and shifts each later entry one place left into the gap.
				// It stops at two zeros in a row, so the queue must stay packed from the front.
				if(GameState.equipQueue[i] == itemID) GameState.equipQueue[i] = 0;
				if(GameState.equipQueue[i] == 0)
				{
					if(GameState.equipQueue[i+1] == 0) break;
					else
					{
						GameState.equipQueue[i] = GameState.equipQueue[i+1];
						GameState.equipQueue[i+1] = 0;
					}
				}
			}
		}
	}
	
	void addItem(int itemID,boolean overWrite)
	{
		for(int i=0;i<GameState.slots.length;i++)
		{
			// Consumables (0..8) and quest items (89..105) stack up to 99. Any other ID takes a
			// fresh empty row.
			if(itemID>=0 && itemID<=8 || itemID>=89 && itemID<=105)
			{
				if(GameState.slots[i][0]==itemID && GameState.slots[i][1]<99) // Stack
				{
					GameState.slots[i][1]++;
					break;
				}
				else if(GameState.slots[i][0]==111)
				{
					GameState.slots[i][0] = (byte)itemID;	
					GameState.slots[i][1]++;
					break;
				}
			}
			else
			{
				if(GameState.slots[i][0]==111)
				{
					GameState.slots[i][0] = (byte)itemID;
					
					// Randomly enhance the equipment
					if(!overWrite)
					{
						// Items 59..70 are never enhanced. Other gear has a 1 in 2 chance, with
						// 1..4 bonus rolls weighted 6:3:2:1 out of 10.
						if((itemID<59 || itemID>70) && (dice.nextInt(2)==1))
						{
							int P = dice.nextInt(10);
							int quantity = 0;							
							if(P==9) quantity = 4;
							else if(P==8 || P==7) quantity = 3;
							else if(P==6 || P==5 || P==4) quantity = 2;
							else quantity = 1;								

							byte selection[] = new byte[4];
							
							for(int k=0;k<quantity;k++)
							{
								selection[k] = (byte)dice.nextInt(17);
								// Holds the number of rolls so far. A bonus index picked twice
								// raises its count instead of adding a new entry.
								GameState.slots[i][2] = (byte)(k+1);								

								// A 111 marks a bonus that is not present yet, so its first roll
								// sets it to 1 rather than adding to 111.
								if(GameState.slots[i][3+selection[k]]==111) GameState.slots[i][3+selection[k]] = 1;
								else GameState.slots[i][3+selection[k]]++;
							}								
						}							
					}					
					break;
				}
			}
		}
		
		// Deduct the price
		if(overWrite)
		{
			// Only purchases, which pass overWrite = true, cost gold: ten times
			// charStats[itemID][12]. Purchased gear is never randomly enhanced.
			GameState.gold -= GameState.charStats[itemID][12]*10;
		}
	}	
}
