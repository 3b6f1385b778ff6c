package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene run by a rule: its name and id, its place in the rule and its device commands.
 */
public class S1CommandSceneInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private long id;
	private int order;
	private List<S1CommandDevicelInfo> content = new ArrayList<S1CommandDevicelInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public List<S1CommandDevicelInfo> getContent() {
		return content;
	}

	public void setContent(List<S1CommandDevicelInfo> content) {
		this.content = content;
	}

}
