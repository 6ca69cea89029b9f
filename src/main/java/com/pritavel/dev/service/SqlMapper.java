package com.pritavel.dev.service;

/**
 * MyBatis mapper
 */
public interface SqlMapper {
}
