package com.mimelor.lolly.home.jsonbean;

/**
 * One page of the fans ranking (nav:ex_fans_rank): the users who spent the most on this host, in
 * the shape of the ranking.
 */
public class Fans extends Rank {
}
