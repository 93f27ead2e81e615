/*
 * Carries a user's experience, wopoint and wocoin values, a draw flag, the next level's experience
 * and a list of Level entries. Each Level holds an exp string and two image URLs, one for the
 * unlocked state and one for the locked state. All values are Strings, so comparing experience
 * against a level's exp needs numeric parsing first.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

public class Q0003Response extends GXCBody {
	private String experience;
	private String wopoint;
	private String wocoin;
	/** 抽奖标志 */
	private String grand;
	/** 下一等级经验 */
	private String nextLevel;
	private List<Level> levels;
	
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	public String getWopoint() {
		return wopoint;
	}
	public void setWopoint(String wopoint) {
		this.wopoint = wopoint;
	}
	public String getWocoin() {
		return wocoin;
	}
	public void setWocoin(String wocoin) {
		this.wocoin = wocoin;
	}
	public String getGrand() {
		return grand;
	}
	public void setGrand(String grand) {
		this.grand = grand;
	}
	public String getNextLevel() {
		return nextLevel;
	}
	public void setNextLevel(String nextLevel) {
		this.nextLevel = nextLevel;
	}
	public List<Level> getLevels() {
		return levels;
	}
	public void setLevels(List<Level> levels) {
		this.levels = levels;
	}
	
	/**
	 * Level extends GXCBody and is static, so it can be built without a Q0003Response instance.
	 */
	public static class Level extends GXCBody{
		private String exp;
		private String unlockImgUrl;
		private String lockImgUrl;
		public String getExp() {
			return exp;
		}
		public void setExp(String exp) {
			this.exp = exp;
		}
		public String getUnlockImgUrl() {
			return unlockImgUrl;
		}
		public void setUnlockImgUrl(String unlockImgUrl) {
			this.unlockImgUrl = unlockImgUrl;
		}
		public String getLockImgUrl() {
			return lockImgUrl;
		}
		public void setLockImgUrl(String lockImgUrl) {
			this.lockImgUrl = lockImgUrl;
		}
	}
}
