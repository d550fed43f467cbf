package com.solvatia;

class SetupFinishedListener  implements com.a.a.a.q {
	final LoadDataTask parent;
	SetupFinishedListener( LoadDataTask parent ) {
		this.parent = parent;
	}
	@Override
	public void a( com.a.a.a.s result )  {
		if(!result.c()) 
		{                
			parent.menu.handler.post(new ShowDialog8Runnable( this ));                
			GameState.trackScreen( "Problem setting up In-app Billing: " +  result.b() );            
		}
        // Set even on failure, so the waiting loop in LoadDataTask always resumes.
        parent.ready = true;
	}
}
