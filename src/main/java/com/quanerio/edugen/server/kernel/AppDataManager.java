package com.quanerio.edugen.server.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/** <p>Утилита для работы с данными пользователей.
 *  <p>Профили пользователей хранятся в директории users, в которой создаются
 *  поддиректории по нику пользователей.
 */
public class AppDataManager extends AppDataManagerHelper implements iAppDataManager2
{

	
// iAppDataManager

	/** Вернуть профайл пользователя по его нику.
	 *  @param nick Ник пользователя.
	 *  @return Профайл пользователя, null если пользователя с таким ником нет.
	 */
	public iUserProfile getUserProfile(String nick)
	{
		cUserProfile up =  null;
		synchronized(m_users)
		{
			// Profiles are cached per nick. The nick "global" is never loaded from disk.
			up = (cUserProfile) m_users.get(nick);
			if(!"global".equals(nick) && up == null)
			{
				try
				{
					up =  new cUserProfile();
					up.setNick(nick, false);
					String gPath = new File(userDir(nick), "global.edugen").getPath();
		            try
		            {
						up.load(new FileInputStream(gPath));
					}
					catch(IOException e)
					{
						// основной файл недоступен - пробуем резервную копию
						up.load(new FileInputStream(gPath + ".bak"));
					}					
					// The profile is cached before afterInitialization, so other threads can only
					// see it once this lock is released.
					m_users.put(nick, up);
					up.afterInitialization();
				}
				catch (Exception e)
				{
					up = null;
				}						
			}
		}
		return up;
	}

	/** Создать профайл пользователя.
	 *  @param nick Ник пользователя.
	 *  @return Профайл пользователя.
	 */
	public iUserProfile createUserProfile(String nick)
	{
		cUserProfile up =  new cUserProfile();
		up.setNick(nick);
		synchronized(m_users)
		{
			m_users.put(nick, up);
		}
		up.afterInitialization();
		up.flush();
		return up;
	}

	/** Вернуть список пользователей, зарегистрированных в системе.
	 *  @return Коллекция объектов типа String - регистрационный ник пользователя.
	 */
	public Vector getUsersList() throws IOException
	{
		Vector result = new Vector();
		synchronized(m_users)
		{
			File fl = new File(m_appMediaBase + "users/");
			// list() returns null if the users directory is missing, and the loop would then throw
			// NullPointerException.
			String files[] = fl.list();
			for(int i=0; i<files.length; i++)
			{
				// Only subdirectories that contain global.edugen count as registered users.
				if(new File(fl, files[i]+ "/global.edugen").exists())
				{
					result.addElement(files[i]);
				}
			}
		}
		return result;
	}

	/** Удалить пользователя из списка зарегистрированных в системе.
	 *  @param nick Ник удаляемого пользователя.
	 */
	public void deleteUser(String nick) throws IOException
	{
		synchronized(m_users)
		{
			m_users.remove(nick);
			File f = userDir(nick);
			if(f.exists())
			{
				String subs[] = f.list();
				// Only direct entries are deleted. If a subdirectory is not empty, it and the user
				// directory remain on disk.
				for(int i=0; i<subs.length; i++) new File(f, subs[i]).delete();
				f.delete();
			}
		}
	}

	/** Связать сессию с пользователем из внутреннего списка.
	 *  @param session Связываемая сессия.
	 */
	public void connectToSession(iSimpleSession session)
	{
		connectToSessionHelper(session);
	}
	
	/** Вернуть директорию пользователя внутри директории users.
	 *  @param nick Ник пользователя.
	 *  @return Директория пользователя.
	 */
	private File userDir(String nick) throws IOException
	{
		File base = new File(m_appMediaBase + "users/").getCanonicalFile();
		File dir = new File(base, nick).getCanonicalFile();
		// This rejects nicks that resolve outside users/ or deeper than one level, for example
		// "../x" or "a/b".
		if(!base.equals(dir.getParentFile()))
			throw new IOException("Invalid user nick: " + nick);
		return dir;
	}

	public iUserProfile getSessionUserProfile(String nick)
	{
		iUserProfile iup = null;
		synchronized(m_users)
		{
			// This reads only the cache and never loads from disk.
			iup = (cUserProfile)m_users.get(nick);
		}
		return iup;	
	}


	
}
