/*
 * Holds one scene record stored through ORMLite in the table "scenelightyuzhu", handled by
 * SceneLightYuzhuDataDao. Only the fields annotated with @DatabaseField become columns: id, name,
 * sceneCode, bright, colorTemp, sexiang and baohedu. switchCode, sceneStatus and the three
 * lamp-state fields exist only in memory, so they are lost when a row is read back. Implementing
 * Serializable lets a whole instance be passed as one value.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.SceneLightYuzhuDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(daoClass = SceneLightYuzhuDataDao.class, tableName = "scenelightyuzhu")
public class SceneLightYuzhuData implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances still deserialize after compatible
	 * changes to the class, instead of failing with InvalidClassException.
	 */
	private static final long serialVersionUID = 9187789039752561606L;

	/**
	 * ORMLite assigns this value when the row is created, so it stays 0 on an object that has not
	 * been inserted yet.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private String name;

	@DatabaseField
	private int sceneCode;

	@DatabaseField
	private int bright;
	
	@DatabaseField
	private int colorTemp;
	
	@DatabaseField
	private int sexiang;
	
	@DatabaseField
	private int baohedu;

	private int switchCode;

	private int sceneStatus;
	/**
	 * These fields are public and also have accessors, so callers can change them either way; none
	 * of them is persisted.
	 */
	public int powerState,tinyLampState,colorLampState;
	
	
	public int getSceneStatus() {
		return sceneStatus;
	}

	public void setSceneStatus(int sceneStatus) {
		this.sceneStatus = sceneStatus;
	}

	public int getPowerState() {
		return powerState;
	}

	public void setPowerState(int powerState) {
		this.powerState = powerState;
	}

	public int getTinyLampState() {
		return tinyLampState;
	}


	public int getColorLampState() {
		return colorLampState;
	}


	public void setTinyLampState(int tinyLampState) {
		this.tinyLampState = tinyLampState;
	}


	public void setColorLampState(int colorLampState) {
		this.colorLampState = colorLampState;
	}

	public int getSwitchCode() {
		return switchCode;
	}

	public void setSwitchCode(int switchCode) {
		this.switchCode = switchCode;
	}

	public int getSceneCode() {
		return sceneCode;
	}

	public void setSceneCode(int sceneCode) {
		this.sceneCode = sceneCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBright() {
		return bright;
	}

	public void setBright(int bright) {
		this.bright = bright;
	}

	public int getColorTemp() {
		return colorTemp;
	}

	public void setColorTemp(int colorTemp) {
		this.colorTemp = colorTemp;
	}

	public int getSexiang() {
		return sexiang;
	}

	public void setSexiang(int sexiang) {
		this.sexiang = sexiang;
	}

	public int getBaohedu() {
		return baohedu;
	}

	public void setBaohedu(int baohedu) {
		this.baohedu = baohedu;
	}
	

	
}
