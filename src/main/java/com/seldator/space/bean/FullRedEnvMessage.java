/*
 * Extends FullMessage with a single RedEnvGrabFull field, hongbao, which is null until set.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class FullRedEnvMessage extends FullMessage implements Serializable {

	private static final long serialVersionUID = -393235004264049011L;

	private RedEnvGrabFull hongbao;

	public RedEnvGrabFull getHongbao() {
		return hongbao;
	}

	public void setHongbao(RedEnvGrabFull hongbao) {
		this.hongbao = hongbao;
	}
}
