/*
 * Static helpers that draw bounded ints from one shared Random.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import java.util.Random;

public class RandomUtils {

	private static Random random = new Random();
	
	public static int randomInt(int bound) {
		return random.nextInt(bound);
	}

	public static int randomRange(int startNum, int endNum) {
		
		// Result lies in [startNum, endNum); for example, 3 and 7 give 3 to 6.
		return random.nextInt(endNum - startNum) + startNum;
	}
}
