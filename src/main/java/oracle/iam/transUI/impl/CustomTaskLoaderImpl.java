package oracle.iam.transUI.impl;

import com.thortech.xl.dataobj.tcADPClassLoader;

import java.util.logging.Level;

import oracle.iam.scheduler.api.CustomTaskLoader;
import oracle.iam.scheduler.vo.Task;

/**
 * Loads scheduler task classes through the tcADPClassLoader.
 * All invoked classes must have no arguments constructor
 * 
 */
public class CustomTaskLoaderImpl implements CustomTaskLoader{
	
	public CustomTaskLoaderImpl(){
	}
	
	public Task getClassInstance(String classname) throws Exception{
		Task taskClass = null;
		try{
			//gets instance of tcADPClassLoader
			Class c=tcADPClassLoader.getClassLoader().findClass(classname);
			
			// Needs a public no-argument constructor; a class that is not a Task fails here with
			// ClassCastException, which the catches below do not log.
			taskClass=(Task)c.newInstance();
			
		}catch(ClassNotFoundException e){
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			// Each failure is logged and then rethrown unchanged, so callers still see the
			// original exception type.
			throw e;
		}catch(InstantiationException e){
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			throw e;
		}catch(IllegalAccessException e){
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			throw e;
		}
		return taskClass;
	}
}
