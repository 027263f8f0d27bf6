package com.cyvilor.solution.push;

enum ECallbackType {
	PUSH_REGISTER,	// 푸시 아이디 얻기.
	PUSH_EVENTS		// 푸시 정보에 의한 이벤트
}
