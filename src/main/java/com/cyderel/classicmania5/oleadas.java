/*
 * Builds one level by making a fixed sequence of game.creaElemento calls, each with first argument
 * parte and second argument 1. The counter cuenta decides which calls are made and, in some
 * groups, the value passed as the third, sixth, eighth or ninth argument, so higher counts add
 * calls or swap values. Nothing is returned and no state is kept here.
 */
package com.cyderel.classicmania5;

public class oleadas {
	
	public static void generaNivel(int cuenta)
	{
	
		// parte is fixed at 0 and passed first in every call.
		final int parte = 0;
		
		game.creaElemento(parte,1,1,144,480,-2,0,1,0,0);
		// The thresholds are strict: cuenta 0 makes one call in this group, 1 to 4 make two, and 5
		// or more make three. Any negative cuenta acts like 0 throughout.
		if (cuenta>0)
			game.creaElemento(parte,1,1,384,480,-2,0,1,0,0);
		if (cuenta>4)
			game.creaElemento(parte,1,1,528,480,-2,0,1,0,0);
		
		
		if (cuenta<3)
			game.creaElemento(parte,1,1,240,528,2,0,2,0,0);
		else {
			// Both nested checks sit inside the else, so they apply only from cuenta 3. For
			// example, cuenta 7 makes three calls with sixth argument 4, while cuenta 2 makes one
			// call with 2.
			game.creaElemento(parte,1,1,240,528,4,0,2,0,0);
		if (cuenta>4)
			game.creaElemento(parte,1,1,384,528,4,0,2,0,0);
			if (cuenta>6)
				game.creaElemento(parte,1,1,528,528,4,0,2,0,0);
		}
		
		// Three calls are always made here and only their sixth argument changes: -1 below 2, -2
		// from 2 to 6, and -3 from 7.
		if (cuenta<2) {
			game.creaElemento(parte,1,1,96,576,-1,0,3,0,0);
			game.creaElemento(parte,1,1,288,576,-1,0,3,0,0);
			game.creaElemento(parte,1,1,480,576,-1,0,3,0,0);
		}
		else
			if (cuenta<7){
				game.creaElemento(parte,1,1,96,576,-2,0,3,0,0);
				game.creaElemento(parte,1,1,288,576,-2,0,3,0,0);
				game.creaElemento(parte,1,1,480,576,-2,0,3,0,0);
			}else	{
				game.creaElemento(parte,1,1,96,576,-3,0,3,0,0);
				game.creaElemento(parte,1,1,288,576,-3,0,3,0,0);
				game.creaElemento(parte,1,1,480,576,-3,0,3,0,0);		
			}
		
		game.creaElemento(parte,1,1,96,624,1,0,4,0,0);
		game.creaElemento(parte,1,1,240,624,1,0,4,0,0);
		
		if (cuenta>2)
		game.creaElemento(parte,1,1,384,624,1,0,4,0,0);
		if (cuenta>5)
		game.creaElemento(parte,1,1,528,624,1,0,4,0,0);
		
		// Below 4 the sixth argument is -1, and the third call needs cuenta above 1. From 4 it is
		// -2, with a third call from 6 and a fourth from 8.
		if (cuenta<4)
		{
			game.creaElemento(parte,1,1,48,672,-1,0,5,0,0);
			game.creaElemento(parte,1,1,240,672,-1,0,5,0,0);
			
			if (cuenta>1)
				game.creaElemento(parte,1,1,432,672,-1,0,5,0,0);
		}
		else
		{
			
			game.creaElemento(parte,1,1,48,672,-2,0,5,0,0);
			game.creaElemento(parte,1,1,240,672,-2,0,5,0,0);

			if (cuenta>5) {
				game.creaElemento(parte,1,1,432,672,-2,0,5,0,0);
			}
			if (cuenta>7){
				game.creaElemento(parte,1,1,336,672,-2,0,5,0,0);
			}

		}

			// From here on, a rising cuenta either drops a call or replaces a third argument of 2
			// with 4 and an eighth argument of 1 with 0.
			if (cuenta<2)	
				game.creaElemento(parte,1,2,48,192,1,0,1,0,0);
			else
				game.creaElemento(parte,1,4,48,192,1,0,0,0,0);	
			
			
			if (cuenta<3)	
				game.creaElemento(parte,1,2,240,192,1,0,1,0,0);
				
			
				
			
			if (cuenta<5)	
				game.creaElemento(parte,1,2,432,192,1,0,1,0,0);
			else
				game.creaElemento(parte,1,4,432,192,1,0,0,0,0);
			
			
			if (cuenta<1)		
				game.creaElemento(parte,1,2,576,192,1,0,0,0,0);
			


			game.creaElemento(parte,1,2,96,288,2,0,2,0,0);
			
			
			if (cuenta<3)	
				game.creaElemento(parte,1,2,384,288,2,0,2,0,0);
			else
				game.creaElemento(parte,1,4,384,288,2,0,0,0,0);
			
			
			if (cuenta<4)	
				game.creaElemento(parte,1,2,576,288,2,0,0,0,0);
			
			
			if (cuenta<1)			
				game.creaElemento(parte,1,2,48,336,1,0,0,0,0);
			
			
			game.creaElemento(parte,1,2,144,336,1,0,0,0,0);
			
			if (cuenta<2)				
				game.creaElemento(parte,1,2,336,336,1,0,1,0,0);
			else
				game.creaElemento(parte,1,4,336,336,1,0,0,0,0);
			
			if (cuenta<4)				
				game.creaElemento(parte,1,2,528,336,1,0,1,0,0);

			
			
			// The ninth argument is 1 only in these low-count branches. For example, cuenta 1
			// passes 1 and cuenta 2 passes 0.
			if (cuenta<2)
				game.creaElemento(parte,1,3,96,240,-2,0,1,1,0);
			else
				game.creaElemento(parte,1,3,96,240,-2,0,1,0,0);
			
			
			if (cuenta<1)
				game.creaElemento(parte,1,3,288,240,-2,0,0,0,0);
			
			if (cuenta<4)
				game.creaElemento(parte,1,3,432,240,-2,0,0,1,0);
			else
				game.creaElemento(parte,1,3,432,240,-2,0,0,0,0);
			
			game.creaElemento(parte,1,3,576,240,-2,0,0,0,0);
			
			
			
			if (cuenta<2)			
				game.creaElemento(parte,1,3,144,384,-2,0,1,1,0);
			else
				game.creaElemento(parte,1,3,144,384,-2,0,1,0,0);
						
			
			
			if (cuenta<4)
				game.creaElemento(parte,1,3,336,384,-2,0,0,1,0);
			
			game.creaElemento(parte,1,3,528,384,-2,0,1,0,0);
		
			
			// Calls with third argument 5 appear only above a threshold: one from cuenta 3, and a
			// second only from 9.
			if (cuenta>2)
				game.creaElemento(parte,1,5,240,432,-1,0,0,0,0);
			
			if (cuenta>8)
				game.creaElemento(parte,1,5,336,432,-2,0,0,0,0);
			
	}
}
