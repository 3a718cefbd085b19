package com.seldator.space.bean;

/**
 * A recommended message with its author (getContentRecommendationList). It has the shape of
 * FullMessage (userInfo + messageInfo), so it takes its fields from there.
 */
public class RecommendContent extends FullMessage{

	private static final long serialVersionUID = -5903115868725437208L;

}
