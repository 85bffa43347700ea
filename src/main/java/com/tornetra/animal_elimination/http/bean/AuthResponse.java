package com.tornetra.animal_elimination.http.bean;

/** The answer to a WeChat bind; the app reads only HttpResult's code and message. */
public class AuthResponse {
}
